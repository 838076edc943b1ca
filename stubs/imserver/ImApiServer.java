// Stand-in for the IM API server: the HTTP /api/... endpoints the IM SDK (me.torrenor.mobilecg) calls.
package imserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gameserver.GameApiServer;

/**
 * In-memory IM API server on 127.0.0.1. The caller is the user whose session is in the
 * client-session header; sessions come from /api/user/register or /bind/device, or from addUser
 * (what the app's own backend tells the IM server when it hands a user its uid and session).
 */
public class ImApiServer {

    static final int OK = 2000;
    static final int AUTH_CODE_NEED = 4002;
    static final int USER_NOT_EXIST = 4018;
    static final int GROUP_NOT_EXIST = 4019;
    static final int PARAM_INVALID = 4020;
    static final int NO_RIGHT = 4041;
    static final int REACH_MAX = 4042;
    static final int ALREADY_IN_GROUP = 4043;

    /**
     * Largest member count of a group.
     */
    static final int GROUP_LIMIT = 500;

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private String[] tcpServers = new String[0];

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileNameByMd5 = new HashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> blockUploads = new HashMap<>();
    private int nextId = 100000;
    /**
     * Mail: the messages the message server handed over for users who were not logged in to it,
     * per recipient, served by msg_snap.
     */
    private final Map<String, List<JSONObject>> mail = new HashMap<>();
    private long nextMailId = 1;

    static class User {
        String id, session, nickname, avatar, mobile, countryCode, locale, region, appId, deviceToken, provider;
        int sex = -1;
        long createTime = System.currentTimeMillis();
    }

    static class Group {
        String id, name, desc, avatar, creator, region, validate = "no";
        final Map<String, Integer> members = new LinkedHashMap<>();  // uid -> seq
        final Map<String, String> pending = new LinkedHashMap<>();   // uid -> inviter ("" when applied)
        int nextSeq = 1;
    }

    static class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    public ImApiServer(int port) {
        this.requestedPort = port;
    }

    public ImApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        startFront();
        return this;
    }

    public int getPort() {
        return front.getLocalPort();
    }

    public void stop() {
        closeFront();
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The message (TCP) servers /api/server/addr hands out, e.g. "localhost:9000".
     */
    public synchronized void setTcpServers(String... tcpServers) {
        this.tcpServers = tcpServers;
    }

    /**
     * Makes a user known with the session it will send in client-session.
     */
    public synchronized void addUser(String uid, String session, String nickname, String avatarUrl) {
        User u = users.get(uid);
        if (u == null) {
            u = new User();
            u.id = uid;
            users.put(uid, u);
        }
        u.nickname = nickname;
        u.avatar = avatarUrl;
        setSession(u, session);
    }

    public static void main(String[] args) throws IOException {
        ImApiServer s = new ImApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        if (args.length > 1) {
            s.setTcpServers(Arrays.copyOfRange(args, 1, args.length));
        }
        System.out.println("ImApiServer listening on " + s.baseUrl());
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Map<String, String> params = GameApiServer.parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, Part> parts = new HashMap<>();
            byte[] body = GameApiServer.readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(GameApiServer.parseQuery(new String(body, StandardCharsets.UTF_8)));
            } else if (type != null && type.startsWith("multipart/")) {
                parseMultipart(type, body, params, parts);
            }
            JSONObject result;
            synchronized (this) {
                result = route(ex, path, params, parts);
            }
            if (result == null) {
                send(ex, 404, result(404, "no such endpoint " + path).toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                send(ex, 200, result.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            send(ex, 500, result(100, String.valueOf(e)).toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private JSONObject route(HttpExchange ex, String path, Map<String, String> p, Map<String, Part> parts) {
        String regionCode = ex.getRequestHeaders().getFirst("Region-Code");
        User caller = users.get(sessions.get(ex.getRequestHeaders().getFirst("client-session")));
        if (caller != null) {
            if (!isEmpty(regionCode)) {
                caller.region = regionCode;
            }
            caller.appId = ex.getRequestHeaders().getFirst("app-id");
        }
        if (path.startsWith("/api/beauty/region/")) {
            return beautySetup();
        }
        if (path.startsWith("/api/mcu/chatroom/") || path.equals("/internal/chatroom")) {
            return chatRoom(caller, path, p);
        }
        if (path.startsWith("/api/mcu/call/") || path.startsWith("/internal/mcu/") || path.equals("/internal/notice")) {
            return groupCallRoute(caller, path, p);
        }
        switch (path) {
            case "/api/server/addr":
                return serverAddr();
            case "/api/user":
                return userInfo(p.get("id"));
            case "/api/user/register":
            case "/api/user/bind/device":
                return bind(p, regionCode, parts.get("file"));
            case "/api/user/updatelocale":
                return updateLocale(caller, p);
            case "/api/device/token":
                return deviceToken(caller, p);
            case "/api/user/country_code":
                return countryCode(caller, regionCode);
            case "/api/group/create":
                return createGroup(caller, p);
            case "/api/group/get":
                return getGroup(p.get("groupId"));
            case "/api/group/update":
                return updateGroup(caller, p);
            case "/api/group/exit":
                return exitGroup(caller, p.get("groupId"));
            case "/api/group/remove":
                return removeMembers(caller, p);
            case "/api/group/invite":
                return invite(caller, p);
            case "/api/group/apply":
                return apply(caller, p.get("groupId"));
            case "/api/group/audit":
                return audit(caller, p.get("groupId"), p.get("approve"));
            case "/api/group/audit/apply":
                return audit(caller, p.get("groupId"), p.get("applicantId"));
            case "/api/file/exist":
                return fileExist(p.get("md5"));
            case "/api/file/upload":
            case "/api/user/avatar/upload":
                return upload(caller, path.equals("/api/user/avatar/upload"), parts.get("file"));
            case "/api/file/multipart/upload":
                return uploadBlock(p, parts.get("file"));
            case "/api/file/multipart/abortUpload":
                blockUploads.remove(p.get("upload_id"));
                return result(OK, "ok");
            case "/api/attach/client/setting":
                return clientSetting(p);
            case "/api/attach/model/setting":
                return modelSetting(p);
            case "/api/traversing/device":
                return traversing(p);
            case "/api/user/message/msg_snap":
                return msgSnap(caller, p);
            case "/internal/mail":
                return storeMail(p);
            default:
                return null;
        }
    }

    // ---- offline messages ----

    /**
     * From the message-server stand-in (not an SDK call): keeps a message for a user who was not
     * logged in to it, or for each other member of a group (group=1). Form fields: to, group, sender,
     * type, content, uuid, create_time.
     */
    private JSONObject storeMail(Map<String, String> p) {
        if (isEmpty(p.get("to")) || isEmpty(p.get("sender"))) {
            return result(PARAM_INVALID, "to and sender are needed");
        }
        boolean toGroup = "1".equals(p.get("group"));
        Group g = toGroup ? groups.get(p.get("to")) : null;
        if (toGroup && g == null) {
            return result(GROUP_NOT_EXIST, "group not exist");
        }
        JSONObject m = new JSONObject(true);
        m.put("id", nextMailId++);
        m.put("sender", p.get("sender"));
        m.put("type", p.get("type"));
        // a group's message is in the group's conversation, a user's in the sender's
        m.put("conversation_id", toGroup ? p.get("to") : p.get("sender"));
        m.put("receiver_type", toGroup ? 3 : 0);
        m.put("content", p.get("content"));
        m.put("create_time", Long.parseLong(p.getOrDefault("create_time", "0")));
        JSONObject meta = new JSONObject();
        meta.put("cmsgid", p.get("uuid"));
        m.put("meta", meta);
        for (String uid : toGroup ? g.members.keySet() : Collections.singleton(p.get("to"))) {
            if (!uid.equals(p.get("sender"))) {
                mail.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
            }
        }
        JSONObject r = result(OK, "ok");
        r.put("id", m.get("id"));
        return r;
    }

    /**
     * The caller's kept messages with an id above last_message_id, oldest first, at most length.
     */
    private JSONObject msgSnap(User caller, Map<String, String> p) {
        if (caller == null) {
            return result(AUTH_CODE_NEED, "no session");
        }
        long last = isEmpty(p.get("last_message_id")) ? 0 : Long.parseLong(p.get("last_message_id"));
        int length = isEmpty(p.get("length")) ? 50 : Integer.parseInt(p.get("length"));
        JSONArray page = new JSONArray();
        for (JSONObject m : mail.getOrDefault(caller.id, Collections.emptyList())) {
            if (m.getLongValue("id") > last && page.size() < length) {
                page.add(m);
            }
        }
        JSONObject r = result(OK, "ok");
        r.put("messages", page);
        return r;
    }

    // ---- group video calls (/api/mcu/call/...), their scenes, and notices to logged-in users ----

    static final int CALL_NOT_EXIST = 4311;
    static final int CALL_EXISTS = 4312;
    static final int SCENE_EXISTS = 4522;

    /**
     * A group's running video call: its actors (camera and voice on) and hearers (watching), in
     * the order they came, the actor requests waiting for the creator's answer, and its scene.
     */
    static class GroupCall {
        String roomId, groupId, creator, udpServer;
        int ssrc;
        boolean needAudit;
        long startTime;
        final LinkedHashSet<String> actors = new LinkedHashSet<>();
        final LinkedHashSet<String> hearers = new LinkedHashSet<>();
        final Map<String, Long> applies = new LinkedHashMap<>();
        JSONObject scene;
    }

    private final Map<String, GroupCall> groupCalls = new HashMap<>();
    private int nextSsrc = 1;
    /**
     * System notices for users, oldest first, which the message-server stand-in (the native agent)
     * fetches for the user logged in to it and hands over as systemNotify.
     */
    private final Map<String, List<JSONObject>> notices = new HashMap<>();
    private long nextNoticeId = 1;

    private JSONObject groupCallRoute(User caller, String path, Map<String, String> p) {
        switch (path) {
            case "/api/mcu/call/apply":
                return applyGroupCall(caller, p);
            case "/api/mcu/call/info":
                return groupCallInfo(p.get("groupId"), p.get("roomId"));
            case "/api/mcu/call/role/change":
                return changeGroupCallRole(caller, p.get("groupId"), p.get("role"), "1".equals(p.get("needAudit")));
            case "/api/mcu/call/audit":
                return auditGroupCall(caller, p.get("groupId"), p.get("from"), "1".equals(p.get("accept")));
            case "/api/mcu/call/heartbeat":
                return caller == null ? result(USER_NOT_EXIST, "unknown session") : result(OK, "ok");
            case "/api/mcu/call/scene/apply":
                return applyScene(caller, p.get("room_id"), p.get("group_id"), p.get("scene"));
            case "/api/mcu/call/scene/finish":
                return finishScene(caller, p.get("room_id"), p.get("group_id"), p.get("scene_id"));
            case "/internal/mcu/leave":
                return leaveGroupCall(users.get(p.get("uid")), p.get("groupId"));
            case "/internal/notice":
                return takeNotice(p.get("to"));
            default:
                return null;
        }
    }

    /**
     * Queues a system notice ({"type":..., "info":...}) for a user; the agent stand-in fetches it
     * while that user is logged in to it.
     */
    public synchronized void notice(String to, String from, String type, Object info) {
        JSONObject content = new JSONObject(true);
        content.put("type", type);
        content.put("info", info);
        JSONObject n = new JSONObject(true);
        n.put("id", nextNoticeId++);
        n.put("from", from);
        n.put("content", content.toJSONString());
        notices.computeIfAbsent(to, k -> new ArrayList<>()).add(n);
    }

    /**
     * The oldest notice kept for the user, taken out of the store; 404 when there is none.
     */
    private JSONObject takeNotice(String to) {
        List<JSONObject> list = notices.get(to);
        if (list == null || list.isEmpty()) {
            return result(404, "no notice");
        }
        JSONObject r = result(OK, "ok");
        r.putAll(list.remove(0));
        return r;
    }

    private void noticeMembers(GroupCall call, String except, String type, Object info) {
        Group g = groups.get(call.groupId);
        if (g != null) {
            for (String uid : g.members.keySet()) {
                if (!uid.equals(except)) {
                    notice(uid, except, type, info);
                }
            }
        }
    }

    private JSONObject callJson(GroupCall call, String forUser) {
        JSONObject o = new JSONObject(true);
        o.put("room_id", call.roomId);
        o.put("group_id", call.groupId);
        o.put("ssrc", call.ssrc);
        o.put("start_time", call.startTime);
        o.put("end_time", 0);
        o.put("from_user_id", call.creator);
        o.put("user_id", forUser);
        o.put("udp_server", call.udpServer);
        o.put("participant", new ArrayList<>(call.actors));
        o.put("hearers", new ArrayList<>(call.hearers));
        if (call.scene != null) {
            o.put("scenes", Collections.singletonList(call.scene));
        }
        Group g = groups.get(call.groupId);
        Integer seq = g == null || forUser == null ? null : g.members.get(forUser);
        if (seq != null) {
            o.put("seq", String.valueOf(seq));
        }
        return o;
    }

    private JSONObject callResult(int code, GroupCall call, String forUser) {
        JSONObject r = result(code, "ok");
        if (call != null) {
            r.put("info", callJson(call, forUser));
        }
        return r;
    }

    /**
     * Starts the group's video call with the caller as its first actor; the other members are told
     * (group_call_apply).
     */
    private JSONObject applyGroupCall(User caller, Map<String, String> p) {
        Group g = groups.get(p.get("groupId"));
        if (g == null) {
            return result(GROUP_NOT_EXIST, "group not exist");
        }
        if (caller == null || !g.members.containsKey(caller.id)) {
            return result(USER_NOT_EXIST, "not in group");
        }
        if (groupCalls.containsKey(g.id)) {
            return callResult(CALL_EXISTS, groupCalls.get(g.id), caller.id);
        }
        GroupCall call = new GroupCall();
        call.groupId = g.id;
        call.roomId = UUID.randomUUID().toString().replace("-", "");
        call.creator = caller.id;
        call.udpServer = p.get("relayServer");
        call.needAudit = "1".equals(p.get("needAudit"));
        call.ssrc = nextSsrc++;
        call.startTime = System.currentTimeMillis();
        call.actors.add(caller.id);
        groupCalls.put(g.id, call);
        noticeMembers(call, caller.id, "group_call_apply", callJson(call, null));
        return callResult(OK, call, caller.id);
    }

    /**
     * The group's running call (a given room id must be its room); 2000 without info when the
     * group has none.
     */
    private JSONObject groupCallInfo(String groupId, String roomId) {
        if (!groups.containsKey(groupId)) {
            return result(GROUP_NOT_EXIST, "group not exist");
        }
        GroupCall call = groupCalls.get(groupId);
        if (call != null && !isEmpty(roomId) && !roomId.equals(call.roomId)) {
            call = null;
        }
        return callResult(OK, call, null);
    }

    /**
     * Role 1 makes the caller an actor, 2 a hearer, 0 takes the caller out of the call. In a call
     * that needs the creator's consent, a member asking to act stays a hearer until the creator
     * answers (group_call_speak_apply to the creator).
     */
    private JSONObject changeGroupCallRole(User caller, String groupId, String roleText, boolean audit) {
        GroupCall call = groupCalls.get(groupId);
        if (call == null) {
            return result(CALL_NOT_EXIST, "no group video");
        }
        Group g = groups.get(groupId);
        if (caller == null || g == null || !g.members.containsKey(caller.id)) {
            return result(USER_NOT_EXIST, "not in group");
        }
        int role = isEmpty(roleText) ? -1 : Integer.parseInt(roleText);
        if (role == 0) {
            return leaveGroupCall(caller, groupId);
        }
        if (role != 1 && role != 2) {
            return result(PARAM_INVALID, "role must be 0, 1 or 2");
        }
        if (role == 1 && audit && call.needAudit && !caller.id.equals(call.creator)
                && !call.actors.contains(caller.id)) {
            long now = System.currentTimeMillis();
            call.applies.put(caller.id, now);
            if (call.hearers.add(caller.id)) {
                noticeRole(call, caller.id, 2);
            }
            JSONObject info = new JSONObject(true);
            info.put("group_id", call.groupId);
            info.put("room_id", call.roomId);
            info.put("user_id", caller.id);
            info.put("timestamp", now);
            info.put("role", 1);
            notice(call.creator, caller.id, "group_call_speak_apply", info);
            return callResult(OK, call, caller.id);
        }
        setRole(call, caller.id, role);
        return callResult(OK, call, caller.id);
    }

    private void setRole(GroupCall call, String uid, int role) {
        boolean changed;
        if (role == 1) {
            call.hearers.remove(uid);
            changed = call.actors.add(uid);
        } else {
            call.actors.remove(uid);
            changed = call.hearers.add(uid);
        }
        call.applies.remove(uid);
        if (changed) {
            noticeRole(call, uid, role);
        }
    }

    private void noticeRole(GroupCall call, String uid, int role) {
        JSONObject info = new JSONObject(true);
        info.put("group_id", call.groupId);
        info.put("room_id", call.roomId);
        info.put("user_id", uid);
        info.put("role", role);
        noticeMembers(call, uid, role == 0 ? "group_call_exit" : "group_call_role_change", info);
    }

    /**
     * The creator's answer to a member's request to act: accepted, the member becomes an actor and
     * gets the call's state (group_call_accept).
     */
    private JSONObject auditGroupCall(User caller, String groupId, String from, boolean accept) {
        GroupCall call = groupCalls.get(groupId);
        if (call == null) {
            return result(CALL_NOT_EXIST, "no group video");
        }
        if (caller == null || !caller.id.equals(call.creator)) {
            return result(NO_RIGHT, "not the call's creator");
        }
        if (!call.applies.containsKey(from)) {
            return result(PARAM_INVALID, "no request from " + from);
        }
        call.applies.remove(from);
        if (accept) {
            setRole(call, from, 1);
            JSONObject info = new JSONObject(true);
            info.put("group_id", call.groupId);
            info.put("call_info", callJson(call, from).toJSONString());
            notice(from, caller.id, "group_call_accept", info);
        }
        return result(OK, "ok");
    }

    /**
     * A member left the call (hung up at the message server, or asked for role 0); when no actor is
     * left the call ends (group_call_close to every member).
     */
    private JSONObject leaveGroupCall(User user, String groupId) {
        GroupCall call = groupCalls.get(groupId);
        if (call == null || user == null) {
            return result(CALL_NOT_EXIST, "no group video");
        }
        boolean was = call.actors.remove(user.id) | call.hearers.remove(user.id);
        call.applies.remove(user.id);
        if (was) {
            noticeRole(call, user.id, 0);
        }
        if (call.actors.isEmpty()) {
            groupCalls.remove(groupId);
            JSONObject info = callJson(call, null);
            info.put("end_time", System.currentTimeMillis());
            noticeMembers(call, null, "group_call_close", info);
        }
        return result(OK, "ok");
    }

    private GroupCall callOfRoom(String roomId) {
        for (GroupCall call : groupCalls.values()) {
            if (call.roomId.equals(roomId)) {
                return call;
            }
        }
        return null;
    }

    /**
     * A presentation scene in a group call's room, one at a time (4522 while one runs); the call's
     * other members are told (call_scene_apply).
     */
    private JSONObject applyScene(User caller, String roomId, String groupId, String scene) {
        if (caller == null) {
            return result(USER_NOT_EXIST, "unknown session");
        }
        GroupCall call = callOfRoom(roomId);
        if (call == null || (!isEmpty(groupId) && !groupId.equals(call.groupId))) {
            return result(CALL_NOT_EXIST, "no such room");
        }
        if (!call.actors.contains(caller.id)) {
            return result(NO_RIGHT, "not an actor of the call");
        }
        if (call.scene != null) {
            JSONObject r = result(SCENE_EXISTS, "a scene is running");
            r.put("info", call.scene);
            return r;
        }
        JSONObject s = new JSONObject(true);
        s.put("scene_id", UUID.randomUUID().toString().replace("-", ""));
        s.put("room_id", call.roomId);
        s.put("group_id", call.groupId);
        s.put("sponsorId", caller.id);
        s.put("scene", isEmpty(scene) ? 1 : Integer.parseInt(scene));
        call.scene = s;
        noticeCallMembers(call, caller.id, "call_scene_apply", s);
        JSONObject r = result(OK, "ok");
        r.put("info", s);
        return r;
    }

    private JSONObject finishScene(User caller, String roomId, String groupId, String sceneId) {
        if (caller == null) {
            return result(USER_NOT_EXIST, "unknown session");
        }
        GroupCall call = callOfRoom(roomId);
        if (call == null || call.scene == null || !call.scene.getString("scene_id").equals(sceneId)) {
            return result(PARAM_INVALID, "no such scene");
        }
        if (!caller.id.equals(call.scene.getString("sponsorId"))) {
            return result(NO_RIGHT, "not the scene's sponsor");
        }
        JSONObject s = call.scene;
        call.scene = null;
        noticeCallMembers(call, caller.id, "call_scene_end", s);
        JSONObject r = result(OK, "ok");
        r.put("info", s);
        return r;
    }

    private void noticeCallMembers(GroupCall call, String except, String type, Object info) {
        LinkedHashSet<String> all = new LinkedHashSet<>(call.actors);
        all.addAll(call.hearers);
        for (String uid : all) {
            if (!uid.equals(except)) {
                notice(uid, except, type, info);
            }
        }
    }

    // ---- live chat rooms ----

    static final int ROOM_NOT_EXIST = 4050;
    static final int NOT_LIVE = 4051;
    /**
     * The anchor has as many co-hosts as a live show shows (LiveVideoHelper.MAX_LINE).
     */
    static final int LINE_FULL = 5104;
    static final int LINE_LIMIT = 2;

    static class Room {
        String id, owner, author;
        boolean live, horizontal;
        int ssrc, csrc;
        final Map<String, Boolean> members = new LinkedHashMap<>();
        /** co-hosts: user id to the csrc of their stream */
        final Map<String, Integer> lines = new LinkedHashMap<>();
    }

    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private int nextSrc = 1000;

    /**
     * /api/mcu/chatroom/...: the chat rooms and the live show in each; /internal/chatroom: from the
     * message-server stand-in (not an SDK call), a user joined (action=join) or left a room.
     */
    private JSONObject chatRoom(User caller, String path, Map<String, String> p) {
        if (path.equals("/internal/chatroom")) {
            return roomMember(p.get("room"), p.get("uid"), "join".equals(p.get("action")));
        }
        if (path.equals("/api/mcu/chatroom/get")) {
            return roomInfo(p.get("chatRoomId"));
        }
        if (path.equals("/api/mcu/chatroom/list")) {
            return liveRooms(p.get("count"));
        }
        if (caller == null) {
            return result(AUTH_CODE_NEED, "no session");
        }
        Room room = rooms.get(p.get("chatRoomId"));
        switch (path) {
            case "/api/mcu/chatroom/create": {
                Room r = new Room();
                r.id = UUID.randomUUID().toString().replace("-", "");
                r.owner = caller.id;
                rooms.put(r.id, r);
                JSONObject o = result(OK, "ok");
                o.put("id", r.id);
                return o;
            }
            case "/api/mcu/chatroom/live/start":
                if (isEmpty(p.get("chatRoomId"))) {
                    return result(PARAM_INVALID, "chatRoomId is needed");
                }
                if (room == null) {
                    room = new Room();
                    room.id = p.get("chatRoomId");
                    room.owner = caller.id;
                    rooms.put(room.id, room);
                }
                if (room.live && !caller.id.equals(room.author)) {
                    return result(NO_RIGHT, "another user is live in this room");
                }
                room.live = true;
                room.author = caller.id;
                room.horizontal = "true".equals(p.get("horizontal"));
                room.ssrc = ++nextSrc;
                room.csrc = room.ssrc;
                room.lines.clear();
                return liveInfo(room, room.csrc, OK);
            case "/api/mcu/chatroom/live/rtmp": {
                if (room == null) {
                    return result(ROOM_NOT_EXIST, "chat room not exist");
                }
                if (!room.live) {
                    return result(NOT_LIVE, "no live show in this room");
                }
                JSONObject o = result(OK, "ok");
                o.put("rtmp_server", new String[]{rtmpUrl(room)});
                return o;
            }
            case "/api/mcu/chatroom/live/stop":
                if (room == null) {
                    return result(ROOM_NOT_EXIST, "chat room not exist");
                }
                if (!caller.id.equals(room.author)) {
                    return result(NO_RIGHT, "not the anchor");
                }
                room.live = false;
                room.lines.clear();
                return result(OK, "ok");
            case "/api/mcu/chatroom/linkmic/start":
                if (room == null || !room.live) {
                    return result(room == null ? ROOM_NOT_EXIST : NOT_LIVE, "no live show in this room");
                }
                if (!caller.id.equals(room.author)) {
                    return result(NO_RIGHT, "not the anchor");
                }
                if (!room.lines.containsKey(p.get("userId")) && room.lines.size() >= LINE_LIMIT) {
                    return result(LINE_FULL, "co-hosts full");
                }
                room.lines.put(p.get("userId"), ++nextSrc);
                return liveInfo(room, room.lines.get(p.get("userId")), OK);
            case "/api/mcu/chatroom/linkmic/stop":
                if (room == null) {
                    return result(ROOM_NOT_EXIST, "chat room not exist");
                }
                if (!caller.id.equals(room.author) && !caller.id.equals(p.get("userId"))) {
                    return result(NO_RIGHT, "not the anchor");
                }
                room.lines.remove(p.get("userId"));
                return result(OK, "ok");
            default:
                return null;
        }
    }

    private JSONObject roomMember(String roomId, String uid, boolean join) {
        if (isEmpty(roomId) || isEmpty(uid)) {
            return result(PARAM_INVALID, "room and uid are needed");
        }
        Room room = rooms.get(roomId);
        if (room == null && join) {
            // a chat room is there once somebody is in it
            room = new Room();
            room.id = roomId;
            room.owner = uid;
            rooms.put(roomId, room);
        }
        if (room != null) {
            if (join) {
                room.members.put(uid, Boolean.TRUE);
            } else {
                room.members.remove(uid);
            }
        }
        return result(OK, "ok");
    }

    private JSONObject roomInfo(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return result(ROOM_NOT_EXIST, "chat room not exist");
        }
        JSONObject o = result(OK, "ok");
        JSONArray members = new JSONArray();
        for (String uid : room.members.keySet()) {
            User u = users.get(uid);
            JSONObject m = new JSONObject(true);
            m.put("id", uid);
            m.put("avatar_url", u == null || u.avatar == null ? "" : u.avatar);
            members.add(m);
        }
        o.put("members", members);
        if (room.live) {
            o.put("liveVideoInfo", liveInfo(room, room.csrc, OK));
        }
        return o;
    }

    private JSONObject liveRooms(String count) {
        int max = isEmpty(count) ? Integer.MAX_VALUE : Integer.parseInt(count);
        JSONArray list = new JSONArray();
        for (Room room : rooms.values()) {
            if (room.live && list.size() < max) {
                User author = users.get(room.author);
                JSONObject o = new JSONObject(true);
                o.put("id", room.id);
                o.put("name", author == null ? room.author : author.nickname);
                o.put("avatar_url", author == null ? "" : author.avatar);
                o.put("observers", room.members.size());
                list.add(o);
            }
        }
        JSONObject r = result(OK, "ok");
        r.put("liveVideoList", list);
        return r;
    }

    /** The live show of room as the one with the stream csrc (the anchor's or a co-host's) joins it. */
    private JSONObject liveInfo(Room room, int csrc, int code) {
        JSONObject o = result(code, "ok");
        o.put("room_id", room.id + "-" + room.ssrc);
        o.put("rtmp_server", new String[]{rtmpUrl(room)});
        o.put("ssrc", room.ssrc);
        o.put("csrc", csrc);
        o.put("udp_server", new JSONArray());
        o.put("client_push", false);
        o.put("chat_room_id", room.id);
        o.put("user_id", room.author);
        o.put("horizontal", room.horizontal);
        return o;
    }

    private String rtmpUrl(Room room) {
        return "rtmp://127.0.0.1:" + getPort() + "/live/" + room.id;
    }

    // ---- servers, users and settings ----

    private JSONObject serverAddr() {
        JSONObject r = result(OK, "ok");
        // Without a list of its own, the message server named is this machine (the native agent's stand-in).
        r.put("tcp_server", tcpServers.length > 0 ? tcpServers : new String[]{"localhost:" + getPort()});
        r.put("file_server", new String[]{baseUrl()});
        return r;
    }

    private JSONObject userInfo(String id) {
        User u = users.get(id);
        if (u == null) {
            return result(USER_NOT_EXIST, "user not exist");
        }
        JSONObject r = contactJson(u, 0);
        r.putAll(result(OK, "ok"));
        return r;
    }

    /**
     * Register and bind: the user is found by mobile and country code (or created), and gets a new
     * session.
     */
    private JSONObject bind(Map<String, String> p, String regionCode, Part avatar) {
        String mobile = p.get("mobile");
        if (isEmpty(mobile)) {
            return result(PARAM_INVALID, "mobile missing");
        }
        if (isEmpty(p.get("authcode"))) {
            return result(AUTH_CODE_NEED, "authcode missing");
        }
        String countryCode = p.containsKey("countrycode") ? p.get("countrycode") : regionCode;
        User u = null;
        for (User each : users.values()) {
            if (mobile.equals(each.mobile) && String.valueOf(countryCode).equals(String.valueOf(each.countryCode))) {
                u = each;
            }
        }
        if (u == null) {
            u = new User();
            u.id = newId();
            u.mobile = mobile;
            u.countryCode = countryCode;
            users.put(u.id, u);
        }
        if (p.containsKey("nickname")) {
            u.nickname = p.get("nickname");
        }
        if (p.containsKey("language")) {
            u.locale = p.get("language");
        }
        if (!isEmpty(p.get("sex"))) {
            u.sex = Integer.parseInt(p.get("sex"));
        }
        if (avatar != null) {
            u.avatar = storeFile(avatar.filename, avatar.data);
        }
        setSession(u, UUID.randomUUID().toString().replace("-", ""));
        JSONObject r = result(OK, "ok");
        r.put("id", u.id);
        r.put("createTimeMillis", String.valueOf(u.createTime));
        r.put("nickName", u.nickname);
        r.put("avatar", u.avatar);
        r.put("sessionId", u.session);
        r.put("mobile", u.mobile);
        r.put("countrycode", u.countryCode);
        r.put("locale", u.locale);
        if (u.sex >= 0) {
            r.put("sex", u.sex);
        }
        r.putAll(serverAddr());
        return r;
    }

    private JSONObject updateLocale(User caller, Map<String, String> p) {
        if (caller == null) {
            return result(USER_NOT_EXIST, "unknown session");
        }
        String country = p.get("country");
        caller.locale = p.get("language") + (isEmpty(country) ? "" : "_" + country);
        return result(OK, "ok");
    }

    private JSONObject deviceToken(User caller, Map<String, String> p) {
        if (caller == null) {
            return result(USER_NOT_EXIST, "unknown session");
        }
        if (isEmpty(p.get("device_token"))) {
            return result(PARAM_INVALID, "device_token missing");
        }
        caller.deviceToken = p.get("device_token");
        caller.provider = p.get("provider");
        return result(OK, "ok");
    }

    /**
     * The push token and provider the user last sent to /api/device/token (null when none was sent).
     */
    public synchronized String[] pushToken(String uid) {
        User u = users.get(uid);
        return u == null || u.deviceToken == null ? null : new String[]{u.deviceToken, u.provider};
    }

    /**
     * The real server looks the caller's IP up; here the phone code the caller sends (or has sent
     * before) is all there is.
     */
    private JSONObject countryCode(User caller, String regionCode) {
        JSONObject r = result(OK, "ok");
        r.put("countrycode", !isEmpty(regionCode) ? regionCode : caller != null ? caller.region : null);
        return r;
    }

    /**
     * The same default levels for every region (the app's own defaults).
     */
    private JSONObject beautySetup() {
        JSONObject data = new JSONObject(true);
        data.put("light", 15);
        data.put("color", 12);
        data.put("epo", 12);
        data.put("strength", 125);
        JSONObject r = result(OK, "ok");
        r.put("data", data);
        return r;
    }

    private JSONObject clientSetting(Map<String, String> p) {
        JSONObject extras = new JSONObject(true);
        extras.put("brand", p.get("brand"));
        extras.put("model", p.get("model"));
        extras.put("subVersion", p.get("subVersion"));
        JSONObject r = result(OK, "ok");
        r.put("type", p.get("brand"));
        r.put("extras", extras);
        return r;
    }

    private JSONObject modelSetting(Map<String, String> p) {
        JSONObject setting = new JSONObject(true);
        setting.put("cpu_level", 0);
        setting.put("device", p.get("device"));
        setting.put("model", p.get("model"));
        setting.put("vendor", p.get("vendor"));
        JSONObject r = result(OK, "ok");
        r.put("setting", setting);
        return r;
    }

    private JSONObject traversing(Map<String, String> p) {
        JSONObject r = result(OK, "ok");
        r.put("description", p.get("id"));
        return r;
    }

    // ---- groups ----

    private JSONObject createGroup(User caller, Map<String, String> p) {
        if (caller == null) {
            return result(USER_NOT_EXIST, "unknown session");
        }
        if (isEmpty(p.get("name")) || p.get("name").trim().isEmpty()) {
            return result(PARAM_INVALID, "name missing");
        }
        Group g = new Group();
        g.id = newId();
        g.name = p.get("name");
        g.desc = p.get("desc");
        g.avatar = p.get("avatar_url");
        g.creator = caller.id;
        g.region = caller.region;
        if (p.containsKey("enable_validate")) {
            g.validate = p.get("enable_validate");
        }
        g.members.put(caller.id, g.nextSeq++);
        List<String> failed = new ArrayList<>();
        for (String uid : split(p.get("member"))) {
            if (!users.containsKey(uid)) {
                failed.add(uid);
            } else if (!g.members.containsKey(uid)) {
                g.members.put(uid, g.nextSeq++);
            }
        }
        if (g.members.size() > GROUP_LIMIT) {
            return limitResult(REACH_MAX, "too many members");
        }
        groups.put(g.id, g);
        // GroupActions takes 0 as success of a create.
        JSONObject r = groupJson(g, g.members.keySet(), 0);
        r.put("fail", failJson(failed));
        return r;
    }

    private JSONObject getGroup(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? result(GROUP_NOT_EXIST, "group not exist") : groupJson(g, g.members.keySet(), OK);
    }

    private JSONObject updateGroup(User caller, Map<String, String> p) {
        Group g = groups.get(p.get("groupId"));
        if (g == null) {
            return result(GROUP_NOT_EXIST, "group not exist");
        }
        if (caller == null || !g.members.containsKey(caller.id)) {
            return result(USER_NOT_EXIST, "not in group");
        }
        if (p.containsKey("enable_validate") && !caller.id.equals(g.creator)) {
            return result(NO_RIGHT, "not the group owner");
        }
        if (p.containsKey("name")) {
            g.name = p.get("name");
        }
        if (p.containsKey("desc")) {
            g.desc = p.get("desc");
        }
        if (p.containsKey("avatar_url")) {
            g.avatar = p.get("avatar_url");
        }
        if (p.containsKey("enable_validate")) {
            g.validate = p.get("enable_validate");
        }
        return result(OK, "ok");
    }

    /**
     * A member leaves; the owner leaving dismisses the group.
     */
    private JSONObject exitGroup(User caller, String groupId) {
        Group g = groups.get(groupId);
        if (g == null) {
            return result(GROUP_NOT_EXIST, "group not exist");
        }
        if (caller == null || !g.members.containsKey(caller.id)) {
            return result(USER_NOT_EXIST, "not in group");
        }
        if (caller.id.equals(g.creator)) {
            groups.remove(groupId);
        } else {
            g.members.remove(caller.id);
        }
        return result(OK, "ok");
    }

    private JSONObject removeMembers(User caller, Map<String, String> p) {
        Group g = groups.get(p.get("groupId"));
        if (g == null) {
            return result(GROUP_NOT_EXIST, "group not exist");
        }
        if (caller == null || !caller.id.equals(g.creator)) {
            return result(NO_RIGHT, "not the group owner");
        }
        for (String uid : split(p.get("member"))) {
            if (!uid.equals(g.creator)) {
                g.members.remove(uid);
            }
        }
        return result(OK, "ok");
    }

    /**
     * Known users are added; when the group needs validation and the inviter is not the owner they
     * wait for the owner's audit instead (4041).
     */
    private JSONObject invite(User caller, Map<String, String> p) {
        Group g = groups.get(p.get("groupId"));
        if (g == null) {
            return result(GROUP_NOT_EXIST, "group not exist");
        }
        if (caller == null || !g.members.containsKey(caller.id)) {
            return result(USER_NOT_EXIST, "not in group");
        }
        List<String> added = new ArrayList<>(), failed = new ArrayList<>(), already = new ArrayList<>();
        for (String uid : split(p.get("member"))) {
            if (!users.containsKey(uid)) {
                failed.add(uid);
            } else if (g.members.containsKey(uid)) {
                already.add(uid);
            } else if (!added.contains(uid)) {
                added.add(uid);
            }
        }
        if (added.isEmpty() && failed.isEmpty() && !already.isEmpty()) {
            return limitResult(ALREADY_IN_GROUP, "already in group");
        }
        if (g.members.size() + added.size() > GROUP_LIMIT) {
            return limitResult(REACH_MAX, "too many members");
        }
        boolean needAudit = "yes".equals(g.validate) && !caller.id.equals(g.creator);
        for (String uid : added) {
            if (needAudit) {
                g.pending.put(uid, caller.id);
            } else {
                g.members.put(uid, g.nextSeq++);
            }
        }
        JSONObject r = limitResult(needAudit ? NO_RIGHT : OK, needAudit ? "waiting for the owner's approval" : "ok");
        r.put("success", contactsJson(g, added));
        r.put("fail", failJson(failed));
        return r;
    }

    private JSONObject apply(User caller, String groupId) {
        Group g = groups.get(groupId);
        if (g == null) {
            return result(GROUP_NOT_EXIST, "group not exist");
        }
        if (caller == null) {
            return result(USER_NOT_EXIST, "unknown session");
        }
        if (g.members.containsKey(caller.id)) {
            return result(ALREADY_IN_GROUP, "already in group");
        }
        if ("yes".equals(g.validate)) {
            g.pending.put(caller.id, "");
        } else if (g.members.size() >= GROUP_LIMIT) {
            return limitResult(REACH_MAX, "too many members");
        } else {
            g.members.put(caller.id, g.nextSeq++);
        }
        return result(OK, "ok");
    }

    /**
     * The owner lets in an invited or applying user; the reply's members hold only that user.
     */
    private JSONObject audit(User caller, String groupId, String uid) {
        Group g = groups.get(groupId);
        if (g == null) {
            return result(GROUP_NOT_EXIST, "group not exist");
        }
        if (caller == null || !caller.id.equals(g.creator)) {
            return result(NO_RIGHT, "not the group owner");
        }
        if (g.members.containsKey(uid)) {
            return limitResult(ALREADY_IN_GROUP, "already in group");
        }
        if (!g.pending.containsKey(uid)) {
            return result(PARAM_INVALID, "no request from " + uid);
        }
        if (g.members.size() >= GROUP_LIMIT) {
            return limitResult(REACH_MAX, "too many members");
        }
        g.pending.remove(uid);
        g.members.put(uid, g.nextSeq++);
        return groupJson(g, Collections.singletonList(uid), OK);
    }

    // ---- files ----

    private JSONObject fileExist(String md5) {
        String name = md5 == null ? null : fileNameByMd5.get(md5.toLowerCase());
        JSONObject r = result(OK, "ok");
        r.put("is_exist", name == null ? 0 : 1);
        r.put("file_url", name == null ? null : baseUrl() + "/files/" + name);
        return r;
    }

    private JSONObject upload(User caller, boolean isAvatar, Part file) {
        if (file == null) {
            return result(PARAM_INVALID, "file missing");
        }
        String url = storeFile(file.filename, file.data);
        if (isAvatar && caller != null) {
            caller.avatar = url;
        }
        JSONObject r = result(OK, "ok");
        r.put("file_url", url);
        return r;
    }

    /**
     * One block of a multipart upload (0 = taken, as FileSendManager expects). The first block gets
     * a new upload_id; the block sent with chunks >= 0 is the last and joins all blocks by number.
     */
    private JSONObject uploadBlock(Map<String, String> p, Part file) {
        String uploadId = p.get("upload_id");
        if (uploadId == null) {
            uploadId = "u" + newId();
            blockUploads.put(uploadId, new TreeMap<Integer, byte[]>());
        }
        TreeMap<Integer, byte[]> blocks = blockUploads.get(uploadId);
        if (blocks == null || file == null || isEmpty(p.get("number"))) {
            return result(PARAM_INVALID, blocks == null ? "unknown upload_id" : "block missing");
        }
        blocks.put(Integer.parseInt(p.get("number")), file.data);
        JSONObject r = result(0, "ok");
        r.put("upload_id", uploadId);
        if (!isEmpty(p.get("chunks")) && Integer.parseInt(p.get("chunks")) >= 0) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] block : blocks.values()) {
                all.write(block, 0, block.length);
            }
            blockUploads.remove(uploadId);
            r.put("file_url", storeFile(file.filename, all.toByteArray()));
        }
        return r;
    }

    /**
     * Stores the bytes under their md5 (keeping the extension) and returns their URL here.
     */
    private String storeFile(String filename, byte[] data) {
        String md5 = md5(data);
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String name = md5 + (dot < 0 ? "" : filename.substring(dot));
        files.put(name, data);
        fileNameByMd5.put(md5, name);
        return baseUrl() + "/files/" + name;
    }

    /**
     * A "!400"-style thumbnail suffix (Utils.getThumbUrl) gets the file itself.
     */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        int mark = name.indexOf('!');
        String key = mark < 0 ? name : name.substring(0, mark);
        byte[] data;
        synchronized (this) {
            data = files.get(key);
        }
        if (data == null) {
            send(ex, 404, new byte[0], "text/plain");
        } else {
            String type = URLConnection.guessContentTypeFromName(key);
            send(ex, 200, data, type == null ? "application/octet-stream" : type);
        }
    }

    // ---- the front: request lines as clients send them ----

    /**
     * The port the clients use. HttpServer refuses a request whose target holds characters a URI
     * may not (400), such as the braces OkHttp leaves unencoded in a query ("attr={}"), which a
     * real server takes; the front passes each request on with those characters percent-encoded.
     */
    private ServerSocket front;

    private void startFront() throws IOException {
        front = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    executor.execute(() -> relay(client));
                } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                    // closed
                }
            }
        }, "ImApiServer-front");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void closeFront() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * Passes one client connection's requests on to the HttpServer (each request line fixed, the
     * headers and body as they are) and the answers back.
     */
    private void relay(Socket client) {
        try (Socket back = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream fromBack = back.getInputStream();
            OutputStream toClient = client.getOutputStream();
            executor.execute(() -> {
                byte[] buf = new byte[8192];
                int n;
                try {
                    while ((n = fromBack.read(buf)) > 0) {
                        toClient.write(buf, 0, n);
                        toClient.flush();
                    }
                } catch (IOException e) {
                    // a side closed
                }
                closeQuietly(client);
            });
            InputStream in = new java.io.BufferedInputStream(client.getInputStream());
            OutputStream out = new java.io.BufferedOutputStream(back.getOutputStream());
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                writeLine(out, fixRequestLine(line));
                long length = 0;
                boolean chunked = false;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    writeLine(out, line);
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-length:")) {
                        length = Long.parseLong(line.substring(15).trim());
                    } else if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) {
                        chunked = true;
                    }
                }
                writeLine(out, "");
                if (chunked) {
                    long size;
                    do {
                        line = readLine(in);
                        writeLine(out, line);
                        size = Long.parseLong(line.split(";")[0].trim(), 16);
                        copy(in, out, size);
                        writeLine(out, readLine(in));
                    } while (size > 0);
                } else {
                    copy(in, out, length);
                }
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the client went away
        } finally {
            closeQuietly(client);
        }
    }

    /**
     * "GET /a?attr={} HTTP/1.1" -> "GET /a?attr=%7B%7D HTTP/1.1": every byte of the target that a
     * URI may not hold is percent-encoded.
     */
    private static String fixRequestLine(String line) {
        int first = line.indexOf(' ');
        int last = line.lastIndexOf(' ');
        if (first < 0 || last <= first) {
            return line;
        }
        StringBuilder b = new StringBuilder(line.substring(0, first + 1));
        for (char c : line.substring(first + 1, last).toCharArray()) {
            if (c > 0x20 && c < 0x7f && "{}|\\^`\"<>".indexOf(c) < 0) {
                b.append(c);
            } else {
                b.append(String.format("%%%02X", (int) c & 0xff));
            }
        }
        return b.append(line.substring(last)).toString();
    }

    /** One line (ISO-8859-1, without its CRLF), or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                int n = b.length();
                return n > 0 && b.charAt(n - 1) == '\r' ? b.substring(0, n - 1) : b.toString();
            }
            b.append((char) c);
        }
        return b.length() > 0 ? b.toString() : null;
    }

    private static void writeLine(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void copy(InputStream in, OutputStream out, long length) throws IOException {
        byte[] buf = new byte[8192];
        while (length > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, length));
            if (n < 0) {
                throw new IOException("body cut short");
            }
            out.write(buf, 0, n);
            length -= n;
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---- JSON ----

    private static JSONObject result(int code, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("resultCode", code);
        r.put("resultMsg", msg);
        return r;
    }

    private static JSONObject limitResult(int code, String msg) {
        JSONObject r = result(code, msg);
        r.put("limit", GROUP_LIMIT);
        return r;
    }

    private static JSONObject contactJson(User u, int seq) {
        JSONObject o = new JSONObject(true);
        o.put("id", u.id);
        o.put("nickName", u.nickname);
        o.put("avatar_url", u.avatar);
        o.put("mobile", u.mobile);
        o.put("countrycode", u.countryCode);
        o.put("locale", u.locale);
        o.put("createTimeMillis", u.createTime);
        if (u.sex >= 0) {
            o.put("sex", u.sex);
        }
        if (seq > 0) {
            o.put("seq", seq);
        }
        return o;
    }

    private JSONArray contactsJson(Group g, Collection<String> uids) {
        JSONArray a = new JSONArray();
        for (String uid : uids) {
            Integer seq = g.members.get(uid);
            a.add(contactJson(users.get(uid), seq == null ? 0 : seq));
        }
        return a;
    }

    private static JSONArray failJson(List<String> uids) {
        JSONArray a = new JSONArray();
        for (String uid : uids) {
            JSONObject o = new JSONObject();
            o.put("id", uid);
            a.add(o);
        }
        return a;
    }

    private JSONObject groupJson(Group g, Collection<String> memberIds, int code) {
        JSONObject r = result(code, "ok");
        r.put("id", g.id);
        r.put("name", g.name);
        r.put("desc", g.desc);
        r.put("avatar_url", g.avatar);
        r.put("creator", g.creator);
        r.put("enable_validate", g.validate);
        r.put("region", g.region);
        r.put("members", contactsJson(g, memberIds));
        r.put("limit", GROUP_LIMIT);
        r.put("number", g.members.size());
        return r;
    }

    // ---- plumbing ----

    private void setSession(User u, String session) {
        if (u.session != null) {
            sessions.remove(u.session);
        }
        u.session = session;
        sessions.put(session, u.id);
    }

    private String newId() {
        String id;
        do {
            id = String.valueOf(++nextId);
        } while (users.containsKey(id) || groups.containsKey(id));
        return id;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) {
            for (String s : csv.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Text parts go into fields, parts with a filename into parts. Without a boundary in the
     * Content-Type it is taken from the body's first line; a body that is not multipart at all is
     * taken as the "file" part.
     */
    private static void parseMultipart(String contentType, byte[] body, Map<String, String> fields, Map<String, Part> parts) {
        String boundary = param(contentType, "boundary");
        if (boundary == null && body.length > 2 && body[0] == '-' && body[1] == '-') {
            int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            boundary = eol < 0 ? null : new String(body, 2, eol - 2, StandardCharsets.ISO_8859_1);
        }
        if (boundary == null) {
            parts.put("file", new Part(null, body));
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = param(headers, "name"), filename = param(headers, "filename");
            if (filename != null) {
                parts.put(name, new Part(filename, data));
            } else {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String param(String header, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header == null ? "" : header);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
