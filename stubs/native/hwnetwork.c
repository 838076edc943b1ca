/* Stand-in for the native IM agent libhwnetwork (com.solrofen.im.UserAgentProxy's natives), in plain C with JNI. */

/*
 * One agent per initNative. Natives called from any Java thread only record state and queue
 * events with a due time; the Java thread that calls startTcpMessageProcessThread delivers them
 * to the registered listeners, in due-time order, until destoryNative is called. Routing acts
 * like a message server with a single logged-in user: every sent message is confirmed to the
 * sender, and a message addressed to the logged-in user comes back to that user; a text, image or
 * audio message for anybody else, or for a group, is handed to the IM API stand-in at the message-server address
 * given at login (POST /internal/mail), which keeps it for msg_snap, as a server keeps mail for a
 * user who is away. Calls are answered as if the called device accepted them.
 */

#include <jni.h>
#include <netdb.h>
#include <sys/socket.h>
#include <unistd.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

/* Delays, in ms after the native call, of the events each flow produces. */
#define D_CONNECT_START 10
#define D_CONNECT_SUCCESS 30
#define D_LOGIN_START 40
#define D_LOGIN_RESULT 60
#define D_DISCONNECT_START 10
#define D_DISCONNECT_RESULT 30
#define D_HEARTBEAT 20
#define D_MSG_RESPONSE 20
#define D_MSG_DELIVER 40
#define D_GENERIC_RESPONSE 100
#define D_ROOM_MESSAGE 150
#define D_UPLOAD_PROGRESS_HALF 20
#define D_UPLOAD_PROGRESS_FULL 40
#define D_UPLOAD_RESULT 60
#define D_CALL_SERVER_ACK 20
#define D_CALL_INCOMING 50
#define D_CALL_PEER_ACK 60
#define D_CALL_ACCEPT 1200
#define D_CALL_MEDIA_START 1300
#define D_MEDIA_START 100
#define D_RELAY 50

#define LOGIN_REFUSED 401
#define GROUP_FLAG 32 /* system message flag bit marking a group destination */
#define CPU_LEVEL 2
#define ASPECT 0
#define BIT_RATE 512
#define PEER_OS "android"

enum kind {
    EV_CONNECT,        /* ConnectListener.<method>(status, text) */
    EV_MSG_RESPONSE,   /* MessageListener.messageResponse */
    EV_RECV,           /* MessageListener.<userMessage|image|audioMessage>Receive */
    EV_RECV_VIDEO,     /* MessageListener.videoMessageReceive */
    EV_RECV_FORWARD,   /* MessageListener.forwardReceive */
    EV_SYSTEM_NOTIFY,  /* UserListener.systemNotify */
    EV_CALL,           /* CallListener.<serverAckCall|peerAckCall>(status, peer) */
    EV_CALL_BODY,      /* CallListener.<videoIncoming|videoAccept>(status, peer, body) */
    EV_MEDIA_START,    /* CallListener.sendMediaDataStart */
    EV_RELAY,          /* CallListener.gotRelayServer */
    EV_GENERIC,        /* GenericMessageListener.onMessage(head, body) */
    EV_UPLOAD_PROGRESS,
    EV_UPLOAD_SUCCESS,
    EV_UPLOAD_ERROR
};

enum gen_kind { GEN_NONE, GEN_CONN, GEN_CALL };

typedef struct event {
    int64_t due;
    int kind;
    int gen_kind;
    unsigned gen;
    const char *method;
    int login_success; /* EV_CONNECT: marks the user logged in when delivered */
    char *s[6];
    jbyte *buf;
    jsize buflen;
    int has_buf;
    jint i[2];
    jlong l[2];
    jobject ref; /* per-request listener (uploads) */
    struct event *next;
} event;

typedef struct agent {
    pthread_mutex_t mu;
    pthread_cond_t cv;
    event *queue;
    int stopped;
    int loop_running;
    jobject connect_listener, user_listener, message_listener, call_listener, media_listener,
            generic_listener;
    int connected;
    int logged_in;
    int lost; /* the link went down with the network while logged in */
    unsigned conn_gen;
    unsigned call_gen;
    char *uid;
    char *session;
    char *login_uid;
    char *login_session;
    char *server; /* the message-server address given at login, "host:port" */
    char *user_key;
    char *app_key;
    char *sdp;
    char *voip_sdp;
    char *room_id;
    char *call_peer;
    int in_call;
    char *chat_room; /* the chat room the logged-in user is in */
    jlong next_id;
    jint next_request_id;
    jlong received_count, last_received;
    jlong read_count, last_read;
} agent;

static jclass c_message_head;
static jclass c_user_info;
static jobject e_server_received, e_send_failed, e_network_wifi, e_call_video, e_call_group,
        e_call_live;

/* ---------- small helpers ---------- */

static int64_t mono_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static jlong wall_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return (jlong) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static char *sdup(const char *s) {
    return s ? strdup(s) : NULL;
}

static void sset(char **field, const char *value) {
    free(*field);
    *field = sdup(value);
}

static int sempty(const char *s) {
    return s == NULL || s[0] == '\0';
}

static int seq(const char *a, const char *b) {
    return a != NULL && b != NULL && strcmp(a, b) == 0;
}

static char *jdup(JNIEnv *env, jstring js) {
    const char *c;
    char *r;
    if (js == NULL) {
        return NULL;
    }
    c = (*env)->GetStringUTFChars(env, js, NULL);
    if (c == NULL) {
        return NULL;
    }
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, js, c);
    return r;
}

static jstring jstr(JNIEnv *env, const char *s) {
    return s ? (*env)->NewStringUTF(env, s) : NULL;
}

static agent *A(jlong ptr) {
    agent *a = (agent *) (intptr_t) ptr;
    return ptr > 0 && !a->stopped ? a : NULL;
}

/* Growing text buffer used to write JSON. */
typedef struct {
    char *p;
    size_t n, cap;
} sbuf;

static void sb_put(sbuf *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, s, n);
    b->n += n;
    b->p[b->n] = '\0';
}

static void sb_str(sbuf *b, const char *s) {
    sb_put(b, s, strlen(s));
}

static void sb_json_string(sbuf *b, const char *s) {
    char esc[8];
    sb_put(b, "\"", 1);
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') {
            esc[0] = '\\';
            esc[1] = (char) c;
            sb_put(b, esc, 2);
        } else if (c < 0x20) {
            snprintf(esc, sizeof esc, "\\u%04x", c);
            sb_put(b, esc, 6);
        } else {
            sb_put(b, (const char *) &c, 1);
        }
    }
    sb_put(b, "\"", 1);
}

/*
 * Value of a top-level key in a flat JSON object: a string (unescaped only for \" and \\) or a
 * bare number. Returns a malloc'd copy or NULL.
 */
static char *json_value(const char *json, size_t len, const char *key) {
    size_t klen = strlen(key);
    size_t i;
    for (i = 0; i + klen + 2 <= len; i++) {
        size_t j;
        if (json[i] != '"' || (i > 0 && json[i - 1] == '\\') || memcmp(json + i + 1, key, klen) != 0
                || json[i + 1 + klen] != '"') {
            continue;
        }
        j = i + klen + 2;
        while (j < len && (json[j] == ' ' || json[j] == ':')) {
            j++;
        }
        if (j < len && json[j] == '"') {
            sbuf b = {0};
            for (j++; j < len && json[j] != '"'; j++) {
                if (json[j] == '\\' && j + 1 < len) {
                    j++;
                }
                sb_put(&b, json + j, 1);
            }
            if (b.p == NULL) {
                sb_put(&b, "", 0);
            }
            return b.p;
        } else {
            size_t k = j;
            while (k < len && (json[k] == '-' || (json[k] >= '0' && json[k] <= '9'))) {
                k++;
            }
            if (k > j) {
                char *r = malloc(k - j + 1);
                memcpy(r, json + j, k - j);
                r[k - j] = '\0';
                return r;
            }
            return NULL;
        }
    }
    return NULL;
}

/* ---------- event queue ---------- */

static event *ev_new(int kind, int delay) {
    event *e = calloc(1, sizeof(event));
    e->kind = kind;
    e->due = mono_ms() + delay;
    return e;
}

static void ev_set_bytes(event *e, JNIEnv *env, jbyteArray arr) {
    if (arr == NULL) {
        return;
    }
    e->has_buf = 1;
    e->buflen = (*env)->GetArrayLength(env, arr);
    e->buf = malloc(e->buflen > 0 ? e->buflen : 1);
    (*env)->GetByteArrayRegion(env, arr, 0, e->buflen, e->buf);
}

static void ev_free(JNIEnv *env, event *e) {
    int k;
    for (k = 0; k < 6; k++) {
        free(e->s[k]);
    }
    free(e->buf);
    if (e->ref != NULL) {
        (*env)->DeleteGlobalRef(env, e->ref);
    }
    free(e);
}

/* Caller holds a->mu. Keeps the queue ordered by due time, first come first served on ties. */
static void ev_queue(agent *a, event *e) {
    event **pp = &a->queue;
    while (*pp != NULL && (*pp)->due <= e->due) {
        pp = &(*pp)->next;
    }
    e->next = *pp;
    *pp = e;
    pthread_cond_broadcast(&a->cv);
}

static event *connect_event(agent *a, const char *method, int delay, jint status,
        const char *text) {
    event *e = ev_new(EV_CONNECT, delay);
    e->method = method;
    e->i[0] = status;
    e->s[0] = sdup(text);
    e->gen_kind = GEN_CONN;
    e->gen = a->conn_gen;
    ev_queue(a, e);
    return e;
}

static void call_event(agent *a, event *e) {
    e->gen_kind = GEN_CALL;
    e->gen = a->call_gen;
    ev_queue(a, e);
}

/* ---------- delivery (runs on the startTcpMessageProcessThread thread) ---------- */

static void invoke(JNIEnv *env, jobject target, const char *name, const char *sig, ...) {
    jclass cls;
    jmethodID m;
    va_list ap;
    if (target == NULL) {
        return;
    }
    cls = (*env)->GetObjectClass(env, target);
    m = (*env)->GetMethodID(env, cls, name, sig);
    if (m != NULL) {
        va_start(ap, sig);
        if (strrchr(sig, ')')[1] == 'Z') {
            (*env)->CallBooleanMethodV(env, target, m, ap);
        } else {
            (*env)->CallVoidMethodV(env, target, m, ap);
        }
        va_end(ap);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

static jbyteArray jbytes(JNIEnv *env, event *e) {
    jbyteArray arr;
    if (!e->has_buf) {
        return NULL;
    }
    arr = (*env)->NewByteArray(env, e->buflen);
    (*env)->SetByteArrayRegion(env, arr, 0, e->buflen, e->buf);
    return arr;
}

static jobject new_head(JNIEnv *env, event *e) {
    jmethodID ctor = (*env)->GetMethodID(env, c_message_head, "<init>", "()V");
    jobject head = (*env)->NewObject(env, c_message_head, ctor);
    const char *sig = "(Ljava/lang/String;)V";
    invoke(env, head, "setService", sig, jstr(env, e->s[0]));
    invoke(env, head, "setMessageID", sig, jstr(env, e->s[1]));
    invoke(env, head, "setFrom", sig, jstr(env, e->s[2]));
    invoke(env, head, "setTo", sig, jstr(env, e->s[3]));
    invoke(env, head, "setToRegion", sig, jstr(env, e->s[4]));
    return head;
}

static void deliver(JNIEnv *env, event *e, jobject listener) {
    switch (e->kind) {
        case EV_CONNECT:
            invoke(env, listener, e->method, "(ILjava/lang/String;)V", e->i[0], jstr(env, e->s[0]));
            break;
        case EV_MSG_RESPONSE:
            invoke(env, listener, "messageResponse",
                    "(Ljava/lang/String;JLcom/solrofen/im/MessageStatus;J)V", jstr(env, e->s[0]),
                    e->l[0], e->i[0] ? e_server_received : e_send_failed, e->l[1]);
            break;
        case EV_RECV:
            invoke(env, listener, e->method,
                    "(JLjava/lang/String;ZLjava/lang/String;JLjava/lang/String;)V", e->l[0],
                    jstr(env, e->s[0]), JNI_TRUE, jstr(env, e->s[1]), e->l[1], jstr(env, e->s[2]));
            break;
        case EV_RECV_VIDEO:
            invoke(env, listener, "videoMessageReceive",
                    "(JLjava/lang/String;ZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;JLjava/lang/String;)V",
                    e->l[0], jstr(env, e->s[0]), JNI_TRUE, jstr(env, e->s[1]), jstr(env, e->s[2]),
                    jstr(env, e->s[3]), e->l[1], jstr(env, e->s[4]));
            break;
        case EV_RECV_FORWARD:
            invoke(env, listener, "forwardReceive", "(JLjava/lang/String;Z[BJLjava/lang/String;)V",
                    e->l[0], jstr(env, e->s[0]), JNI_FALSE, jbytes(env, e), e->l[1],
                    jstr(env, e->s[1]));
            break;
        case EV_SYSTEM_NOTIFY:
            invoke(env, listener, "systemNotify",
                    "(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;JLjava/lang/String;)V",
                    e->l[0], jstr(env, e->s[0]), jstr(env, e->s[1]), jstr(env, e->s[2]), e->l[1],
                    jstr(env, e->s[3]));
            break;
        case EV_CALL:
            invoke(env, listener, e->method, "(ILjava/lang/String;)V", e->i[0], jstr(env, e->s[0]));
            break;
        case EV_CALL_BODY:
            invoke(env, listener, e->method, "(ILjava/lang/String;[B)V", e->i[0],
                    jstr(env, e->s[0]), jbytes(env, e));
            break;
        case EV_MEDIA_START:
            invoke(env, listener, "sendMediaDataStart",
                    "(ILjava/lang/String;Lcom/solrofen/im/CallType;Lcom/solrofen/im/NetworkType;IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V",
                    0, jstr(env, e->s[0]),
                    e->i[0] == 1 ? e_call_group : e->i[0] == 2 ? e_call_live : e_call_video,
                    e_network_wifi, CPU_LEVEL, ASPECT, jstr(env, e->s[1]), jstr(env, e->s[2]),
                    jstr(env, e->s[3]), BIT_RATE);
            break;
        case EV_RELAY:
            invoke(env, listener, "gotRelayServer", "(ILjava/lang/String;Ljava/lang/String;)V", 0,
                    jstr(env, e->s[0]), jstr(env, e->s[1]));
            break;
        case EV_GENERIC:
            invoke(env, listener, "onMessage", "(Lcom/solrofen/im/generic/MessageHead;[B)Z",
                    new_head(env, e), jbytes(env, e));
            break;
        case EV_UPLOAD_PROGRESS:
            invoke(env, listener, "uploadProgress", "(IJJI)V", e->i[0], e->l[0], e->l[1], 0);
            break;
        case EV_UPLOAD_SUCCESS:
            invoke(env, listener, "success", "(ILjava/lang/Object;I)V", e->i[0],
                    jstr(env, e->s[0]), 0);
            break;
        case EV_UPLOAD_ERROR:
            invoke(env, listener, "error", "(IILjava/lang/String;I)V", e->i[0], e->i[1],
                    jstr(env, e->s[0]), 0);
            break;
    }
}

/* Caller holds a->mu. Applies what the event means for the agent; returns its listener or NULL. */
static jobject take(JNIEnv *env, agent *a, event *e) {
    jobject listener = NULL;
    if ((e->gen_kind == GEN_CONN && e->gen != a->conn_gen)
            || (e->gen_kind == GEN_CALL && e->gen != a->call_gen)) {
        return NULL;
    }
    switch (e->kind) {
        case EV_CONNECT:
            if (e->login_success) {
                a->logged_in = 1;
                sset(&a->uid, a->login_uid);
                sset(&a->session, a->login_session);
            }
            listener = a->connect_listener;
            break;
        case EV_SYSTEM_NOTIFY:
            listener = a->user_listener;
            break;
        case EV_MSG_RESPONSE:
        case EV_RECV:
        case EV_RECV_VIDEO:
        case EV_RECV_FORWARD:
            listener = a->message_listener;
            break;
        case EV_CALL:
        case EV_CALL_BODY:
        case EV_MEDIA_START:
        case EV_RELAY:
            listener = a->call_listener;
            break;
        case EV_GENERIC:
            listener = a->generic_listener;
            break;
        default:
            listener = e->ref;
            break;
    }
    return listener ? (*env)->NewLocalRef(env, listener) : NULL;
}

/* ---------- natives: lifecycle and settings ---------- */

static jlong n_initNative(JNIEnv *env, jobject self, jstring product, jstring version, jint platform,
        jstring tag) {
    pthread_condattr_t attr;
    agent *a = calloc(1, sizeof(agent));
    pthread_mutex_init(&a->mu, NULL);
    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    pthread_cond_init(&a->cv, &attr);
    pthread_condattr_destroy(&attr);
    return (jlong) (intptr_t) a;
}

static void set_listener(JNIEnv *env, agent *a, jobject *slot, jobject listener) {
    pthread_mutex_lock(&a->mu);
    if (*slot != NULL) {
        (*env)->DeleteGlobalRef(env, *slot);
    }
    *slot = listener ? (*env)->NewGlobalRef(env, listener) : NULL;
    pthread_mutex_unlock(&a->mu);
}

static jboolean n_destoryNative(JNIEnv *env, jobject self, jlong ptr) {
    agent *a = A(ptr);
    event *e;
    if (a == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&a->mu);
    a->stopped = 1;
    while ((e = a->queue) != NULL) {
        a->queue = e->next;
        ev_free(env, e);
    }
    pthread_cond_broadcast(&a->cv);
    pthread_mutex_unlock(&a->mu);
    /* The struct itself stays allocated: Java threads may still hold the handle. */
    set_listener(env, a, &a->connect_listener, NULL);
    set_listener(env, a, &a->user_listener, NULL);
    set_listener(env, a, &a->message_listener, NULL);
    set_listener(env, a, &a->call_listener, NULL);
    set_listener(env, a, &a->media_listener, NULL);
    set_listener(env, a, &a->generic_listener, NULL);
    return JNI_TRUE;
}

static void poll_notices(agent *a);

static jboolean n_startTcpMessageProcessThread(JNIEnv *env, jobject self, jlong ptr) {
    agent *a = A(ptr);
    if (a == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&a->mu);
    if (a->loop_running) {
        pthread_mutex_unlock(&a->mu);
        return JNI_FALSE;
    }
    a->loop_running = 1;
    while (!a->stopped) {
        poll_notices(a);
        event *e = a->queue;
        int64_t now = mono_ms();
        if (e != NULL && e->due <= now) {
            jobject listener;
            a->queue = e->next;
            (*env)->PushLocalFrame(env, 64);
            listener = take(env, a, e);
            pthread_mutex_unlock(&a->mu);
            if (listener != NULL) {
                deliver(env, e, listener);
            }
            ev_free(env, e);
            (*env)->PopLocalFrame(env, NULL);
            pthread_mutex_lock(&a->mu);
        } else {
            int64_t until = e != NULL ? e->due : now + 500;
            struct timespec ts;
            ts.tv_sec = until / 1000;
            ts.tv_nsec = (until % 1000) * 1000000;
            pthread_cond_timedwait(&a->cv, &a->mu, &ts);
        }
    }
    a->loop_running = 0;
    pthread_mutex_unlock(&a->mu);
    return JNI_TRUE;
}

static jboolean n_startOtherProcessThread(JNIEnv *env, jobject self, jlong ptr) {
    return A(ptr) != NULL;
}

static jboolean n_true_jz(JNIEnv *env, jobject self, jlong ptr, jboolean b) {
    return A(ptr) != NULL;
}

static jboolean n_true_ji(JNIEnv *env, jobject self, jlong ptr, jint i) {
    return A(ptr) != NULL;
}

static jboolean n_true_js(JNIEnv *env, jobject self, jlong ptr, jstring s) {
    return A(ptr) != NULL;
}

static jboolean n_true_jss(JNIEnv *env, jobject self, jlong ptr, jstring s1, jstring s2) {
    return A(ptr) != NULL;
}

static jboolean n_true_jssz(JNIEnv *env, jobject self, jlong ptr, jstring s1, jstring s2,
        jboolean b) {
    return A(ptr) != NULL;
}

static jboolean n_true_jssss(JNIEnv *env, jobject self, jlong ptr, jstring s1, jstring s2,
        jstring s3, jstring s4) {
    return A(ptr) != NULL;
}

static jboolean n_true_z(JNIEnv *env, jobject self, jboolean b) {
    return JNI_TRUE;
}

static jboolean n_true_sss(JNIEnv *env, jobject self, jstring s1, jstring s2, jstring s3) {
    return JNI_TRUE;
}

static jboolean n_setSDP(JNIEnv *env, jobject self, jlong ptr, jstring sdp) {
    agent *a = A(ptr);
    char *v = jdup(env, sdp);
    if (a == NULL) {
        free(v);
        return JNI_FALSE;
    }
    pthread_mutex_lock(&a->mu);
    free(a->sdp);
    a->sdp = v;
    pthread_mutex_unlock(&a->mu);
    return JNI_TRUE;
}

static jboolean n_setVoipSdp(JNIEnv *env, jobject self, jlong ptr, jstring sdp) {
    agent *a = A(ptr);
    char *v = jdup(env, sdp);
    if (a == NULL) {
        free(v);
        return JNI_FALSE;
    }
    pthread_mutex_lock(&a->mu);
    free(a->voip_sdp);
    a->voip_sdp = v;
    pthread_mutex_unlock(&a->mu);
    return JNI_TRUE;
}

static jboolean n_setUserKey(JNIEnv *env, jobject self, jlong ptr, jstring userKey, jstring appKey) {
    agent *a = A(ptr);
    char *u, *k;
    if (a == NULL) {
        return JNI_FALSE;
    }
    u = jdup(env, userKey);
    k = jdup(env, appKey);
    pthread_mutex_lock(&a->mu);
    free(a->user_key);
    free(a->app_key);
    a->user_key = u;
    a->app_key = k;
    pthread_mutex_unlock(&a->mu);
    return JNI_TRUE;
}

#define REGISTER(fn, field) \
    static jboolean fn(JNIEnv *env, jobject self, jlong ptr, jobject listener) { \
        agent *a = A(ptr); \
        if (a == NULL) { \
            return JNI_FALSE; \
        } \
        set_listener(env, a, &a->field, listener); \
        return JNI_TRUE; \
    }

REGISTER(n_registerConnectListener, connect_listener)
REGISTER(n_registerUserListener, user_listener)
REGISTER(n_registerMessageListener, message_listener)
REGISTER(n_registerCallListener, call_listener)
REGISTER(n_registerMediaListener, media_listener)
REGISTER(n_registerGenericMessageListener, generic_listener)

/* ---------- natives: connection ---------- */

static void login_events(agent *a);

static jboolean n_loginToTCPServer(JNIEnv *env, jobject self, jlong ptr, jstring uid,
        jstring session, jstring servers, jstring lang, jstring region) {
    agent *a = A(ptr);
    char *u, *s;
    if (a == NULL) {
        return JNI_FALSE;
    }
    u = jdup(env, uid);
    s = jdup(env, session);
    pthread_mutex_lock(&a->mu);
    a->conn_gen++;
    a->connected = 1;
    a->logged_in = 0;
    free(a->login_uid);
    free(a->login_session);
    a->login_uid = u;
    a->login_session = s;
    free(a->server);
    a->server = jdup(env, servers);
    login_events(a);
    pthread_mutex_unlock(&a->mu);
    return JNI_TRUE;
}

/* Caller holds a->mu: the connect and login events for login_uid/login_session. */
static void login_events(agent *a) {
    const char *u = a->login_uid, *s = a->login_session;
    connect_event(a, "messageServerConnectStart", D_CONNECT_START, 0, "");
    connect_event(a, "messageServerConnectSuccess", D_CONNECT_SUCCESS, 0, "");
    connect_event(a, "messageServerLoginStart", D_LOGIN_START, 0, "");
    if (sempty(u) || sempty(s)) {
        connect_event(a, "messageServerLoginError", D_LOGIN_RESULT, LOGIN_REFUSED,
                "login refused: empty uid or session");
    } else {
        /* the user counts as logged in from the moment this event is delivered */
        connect_event(a, "messageServerLoginSuccess", D_LOGIN_RESULT, 0, "ok")->login_success = 1;
    }
}

/* The network goes away: so does the link to the message server. It comes back: the agent logs in
   again with the last login's user and session. */
static jboolean n_setNetwork(JNIEnv *env, jobject self, jlong ptr, jboolean reachable, jint type) {
    agent *a = A(ptr);
    if (a == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&a->mu);
    if (!reachable && a->connected) {
        a->conn_gen++;
        a->lost = a->logged_in;
        a->connected = 0;
        a->logged_in = 0;
        connect_event(a, "messageServerConnectError", D_CONNECT_START, 0, "network unreachable");
    } else if (reachable && !a->connected && a->lost) {
        a->conn_gen++;
        a->lost = 0;
        a->connected = 1;
        login_events(a);
    }
    pthread_mutex_unlock(&a->mu);
    return JNI_TRUE;
}

static jboolean n_messageServerIsLogined(JNIEnv *env, jobject self, jlong ptr) {
    agent *a = A(ptr);
    jboolean r;
    if (a == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&a->mu);
    r = a->logged_in ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&a->mu);
    return r;
}

static jboolean n_logoutFromTcpServer(JNIEnv *env, jobject self, jlong ptr) {
    agent *a = A(ptr);
    if (a == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&a->mu);
    a->conn_gen++;
    if (a->connected) {
        connect_event(a, "messageServerDisconnectStart", D_DISCONNECT_START, 0, "");
        connect_event(a, "messageServerDisconnectSuccess", D_DISCONNECT_RESULT, 0, "");
    } else {
        connect_event(a, "messageServerDisconnectError", D_DISCONNECT_RESULT, 0, "not connected");
    }
    a->connected = 0;
    a->logged_in = 0;
    a->lost = 0;
    sset(&a->uid, NULL);
    sset(&a->session, NULL);
    pthread_mutex_unlock(&a->mu);
    return JNI_TRUE;
}

static jboolean n_backGroudSendHeartBeat(JNIEnv *env, jobject self, jlong ptr) {
    agent *a = A(ptr);
    if (a == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&a->mu);
    if (a->logged_in) {
        connect_event(a, "tcpServerHeartbeatSuccess", D_HEARTBEAT, 0, "");
    } else {
        connect_event(a, "tcpServerHeartbeatError", D_HEARTBEAT, 0, "not logged in");
    }
    pthread_mutex_unlock(&a->mu);
    return JNI_TRUE;
}

static jobject n_getUserInfo(JNIEnv *env, jobject self, jlong ptr) {
    agent *a = A(ptr);
    jobject info = NULL;
    char *uid = NULL, *session = NULL, *pub = NULL, *priv = NULL;
    const char *sig = "(Ljava/lang/String;)V";
    if (a == NULL || c_user_info == NULL) {
        return NULL;
    }
    pthread_mutex_lock(&a->mu);
    if (a->logged_in) {
        uid = sdup(a->uid);
        session = sdup(a->session);
        pub = sdup(a->user_key);
        priv = sdup(a->app_key);
    }
    pthread_mutex_unlock(&a->mu);
    if (uid != NULL) {
        info = (*env)->NewObject(env, c_user_info,
                (*env)->GetMethodID(env, c_user_info, "<init>", "()V"));
        invoke(env, info, "setNameMd5", sig, jstr(env, uid));
        invoke(env, info, "setSessionId", sig, jstr(env, session));
        invoke(env, info, "setPublicKey", sig, jstr(env, pub));
        invoke(env, info, "setPrivateKey", sig, jstr(env, priv));
    }
    free(uid);
    free(session);
    free(pub);
    free(priv);
    return info;
}

/* ---------- natives: messages ---------- */

static void url_encode(sbuf *b, const char *s);
static void post_form(const char *server, const char *path, const sbuf *form);

/*
 * Hands a message for a user who is not logged in here to the IM API stand-in (server is the
 * "host:port" given at login, possibly inside a list such as ["localhost:9000"]). A failure is
 * only logged: the sender already has its confirmation, as with a real server.
 */
static void post_mail(const char *server, const char *to, int group, const char *sender, const char *method,
        const char *content, const char *uuid, jlong ts) {
    char num[32];
    const char *type = seq(method, "imageReceive") ? "picurl" : seq(method, "audioMessageReceive") ? "audio_sm" : "text";
    sbuf form = {0};
    sb_str(&form, "to=");
    url_encode(&form, to ? to : "");
    if (group) {
        sb_str(&form, "&group=1");
    }
    sb_str(&form, "&sender=");
    url_encode(&form, sender ? sender : "");
    sb_str(&form, "&type=");
    sb_str(&form, type);
    sb_str(&form, "&content=");
    url_encode(&form, content ? content : "");
    sb_str(&form, "&uuid=");
    url_encode(&form, uuid ? uuid : "");
    snprintf(num, sizeof(num), "%lld", (long long) ts);
    sb_str(&form, "&create_time=");
    sb_str(&form, num);
    post_form(server, "/internal/mail", &form);
    free(form.p);
}

/*
 * Confirms a sent message to its sender and, when it is addressed to the logged-in user (never
 * for groups), queues its delivery (recv, with the sender filled in by this function as s[0]).
 * Takes ownership of uuid and recv.
 */
static jboolean route(agent *a, char *dst, char *uuid, int group, event *recv) {
    event *resp = ev_new(EV_MSG_RESPONSE, D_MSG_RESPONSE);
    jlong ts = wall_ms();
    char *mail_server = NULL, *mail_sender = NULL;
    resp->s[0] = uuid;
    pthread_mutex_lock(&a->mu);
    if (a->logged_in) {
        resp->i[0] = 1;
        resp->l[0] = ++a->next_id;
        resp->l[1] = ts;
        if (recv != NULL && !group && seq(dst, a->uid)) {
            recv->l[0] = ++a->next_id;
            recv->l[1] = ts;
            recv->s[0] = sdup(a->uid);
            ev_queue(a, recv);
            recv = NULL;
        } else if (recv != NULL && recv->kind == EV_RECV) {
            mail_server = sdup(a->server);
            mail_sender = sdup(a->uid);
        }
    } else {
        resp->i[0] = 0;
        resp->l[0] = 0;
        resp->l[1] = ts;
    }
    ev_queue(a, resp);
    pthread_mutex_unlock(&a->mu);
    if (mail_server != NULL) {
        post_mail(mail_server, dst, group, mail_sender, recv->method, recv->s[1], recv->s[2], ts);
    }
    free(mail_server);
    free(mail_sender);
    free(dst);
    if (recv != NULL) {
        int k;
        for (k = 0; k < 6; k++) {
            free(recv->s[k]);
        }
        free(recv->buf);
        free(recv);
    }
    return JNI_TRUE;
}

/* text, image and audio: (dst, content, uuid); method is the receive callback the message goes to */
static jboolean send_simple(JNIEnv *env, jlong ptr, const char *method, jstring dst,
        jstring content, jstring uuid, int group) {
    agent *a = A(ptr);
    event *recv;
    if (a == NULL) {
        return JNI_FALSE;
    }
    recv = NULL;
    if (method != NULL) {
        recv = ev_new(EV_RECV, D_MSG_DELIVER);
        recv->method = method;
        recv->s[1] = jdup(env, content);
        recv->s[2] = jdup(env, uuid);
    }
    return route(a, jdup(env, dst), jdup(env, uuid), group, recv);
}

static jboolean n_sendTextMessageToUser(JNIEnv *env, jobject self, jlong ptr, jstring dst,
        jstring text, jstring uuid, jboolean notice) {
    return send_simple(env, ptr, "userMessageReceive", dst, text, uuid, 0);
}

static jboolean n_sendTextMessageToGroup(JNIEnv *env, jobject self, jlong ptr, jstring dst,
        jstring text, jstring uuid, jboolean notice, jint unread) {
    return send_simple(env, ptr, "userMessageReceive", dst, text, uuid, 1);
}

static jboolean n_sendImageUrlToUser(JNIEnv *env, jobject self, jlong ptr, jstring dst,
        jstring url, jstring uuid, jboolean notice) {
    return send_simple(env, ptr, "imageReceive", dst, url, uuid, 0);
}

static jboolean n_sendImageUrlToGroup(JNIEnv *env, jobject self, jlong ptr, jstring dst,
        jstring url, jstring uuid, jboolean notice, jint unread) {
    return send_simple(env, ptr, "imageReceive", dst, url, uuid, 1);
}

/* The audio natives carry the audio JSON in audioUrl and the message uuid in content. */
static jboolean n_sendAudioMessageToUser(JNIEnv *env, jobject self, jlong ptr, jstring dst,
        jstring audio, jstring uuid, jboolean notice) {
    return send_simple(env, ptr, "audioMessageReceive", dst, audio, uuid, 0);
}

static jboolean n_sendAudioMessageToGroup(JNIEnv *env, jobject self, jlong ptr, jstring dst,
        jstring audio, jstring uuid, jboolean notice, jint unread) {
    return send_simple(env, ptr, "audioMessageReceive", dst, audio, uuid, 1);
}

static jboolean send_video(JNIEnv *env, jlong ptr, jstring dst, jstring extra, jstring snap,
        jstring video, jstring uuid, int group) {
    agent *a = A(ptr);
    event *recv;
    if (a == NULL) {
        return JNI_FALSE;
    }
    recv = NULL;
    if (!group) {
        recv = ev_new(EV_RECV_VIDEO, D_MSG_DELIVER);
        recv->s[1] = jdup(env, extra);
        recv->s[2] = jdup(env, snap);
        recv->s[3] = jdup(env, video);
        recv->s[4] = jdup(env, uuid);
    }
    return route(a, jdup(env, dst), jdup(env, uuid), group, recv);
}

static jboolean n_sendVideoMessageToUser(JNIEnv *env, jobject self, jlong ptr, jstring dst,
        jstring extra, jstring snap, jstring video, jstring uuid, jboolean notice) {
    return send_video(env, ptr, dst, extra, snap, video, uuid, 0);
}

/* The group variant carries the message uuid in content. */
static jboolean n_sendVideoMessageToGroup(JNIEnv *env, jobject self, jlong ptr, jstring dst,
        jstring extra, jstring snap, jstring video, jstring uuid, jboolean notice, jint unread) {
    return send_video(env, ptr, dst, extra, snap, video, uuid, 1);
}

/*
 * Callers pass (type, flag, from, to, msgId, pushText, body, msgUuid) in the native's
 * (msgType, flag, dstPhone, body, chatId, packetCid, title, extra) slots.
 */
static jboolean n_sendSystemMessage(JNIEnv *env, jobject self, jlong ptr, jint type, jint flag,
        jstring from, jstring to, jlong msgId, jstring pushText, jstring body, jstring uuid,
        jboolean notice) {
    agent *a = A(ptr);
    event *recv;
    if (a == NULL) {
        return JNI_FALSE;
    }
    recv = ev_new(EV_SYSTEM_NOTIFY, D_MSG_DELIVER);
    recv->s[1] = jdup(env, to);
    recv->s[2] = jdup(env, body);
    recv->s[3] = jdup(env, uuid);
    return route(a, jdup(env, to), jdup(env, uuid), (flag & GROUP_FLAG) != 0, recv);
}

/* In-call commands: not confirmed; reach the destination through forwardReceive. */
static jboolean n_sendForwardData(JNIEnv *env, jobject self, jlong ptr, jstring dst,
        jbyteArray data, jstring uuid, jboolean notice) {
    agent *a = A(ptr);
    char *d;
    if (a == NULL) {
        return JNI_FALSE;
    }
    d = jdup(env, dst);
    pthread_mutex_lock(&a->mu);
    if (a->logged_in && seq(d, a->uid) && data != NULL
            && (*env)->GetArrayLength(env, data) > 0) {
        event *e = ev_new(EV_RECV_FORWARD, D_MSG_DELIVER);
        e->l[0] = ++a->next_id;
        e->l[1] = wall_ms();
        e->s[0] = sdup(a->uid);
        e->s[1] = jdup(env, uuid);
        ev_set_bytes(e, env, data);
        ev_queue(a, e);
    }
    pthread_mutex_unlock(&a->mu);
    free(d);
    return JNI_TRUE;
}

static jboolean n_messageReceived(JNIEnv *env, jobject self, jlong ptr, jlong receiptId) {
    agent *a = A(ptr);
    if (a == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&a->mu);
    a->received_count++;
    a->last_received = receiptId;
    pthread_mutex_unlock(&a->mu);
    return JNI_TRUE;
}

static jboolean n_messageRead(JNIEnv *env, jobject self, jlong ptr, jlong receiptId) {
    agent *a = A(ptr);
    if (a == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&a->mu);
    a->read_count++;
    a->last_read = receiptId;
    pthread_mutex_unlock(&a->mu);
    return JNI_TRUE;
}

/* ---------- natives: generic (chat-room) messages ---------- */

static const char *response_service(const char *service) {
    if (seq(service, "/v5/live/join")) {
        return "/v5/live/join-response";
    }
    if (seq(service, "/v5/live/leave")) {
        return "/v5/live/leave-response";
    }
    if (seq(service, "/v5/live/message")) {
        return "/v5/live/message-response";
    }
    return NULL;
}

static char *head_get(JNIEnv *env, jobject head, const char *getter) {
    jclass cls = (*env)->GetObjectClass(env, head);
    jmethodID m = (*env)->GetMethodID(env, cls, getter, "()Ljava/lang/String;");
    jstring v;
    char *r;
    (*env)->DeleteLocalRef(env, cls);
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    v = (jstring) (*env)->CallObjectMethod(env, head, m);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return NULL;
    }
    r = jdup(env, v);
    if (v != NULL) {
        (*env)->DeleteLocalRef(env, v);
    }
    return r;
}

/* ---------- chat rooms ---------- */

/*
 * One HTTP request to the IM API stand-in at server ("host:port", possibly inside a list such as
 * ["localhost:9000"]): a GET of path (with its query), or with a form a POST of it as type; head
 * holds more header lines, each ending in \r\n. Returns the answer's body (malloc'd) or NULL; a
 * failed POST is logged, a GET fails quietly (it is asked again).
 */
static char *server_request(const char *server, const char *path, const char *type, const char *head,
        const sbuf *form) {
    char host[256], port[16], num[32], buf[1024];
    const char *p = server, *body;
    size_t n = 0, k = 0, off = 0;
    struct addrinfo hints, *res = NULL;
    sbuf req = {0}, ans = {0};
    char *out = NULL;
    int fd;
    ssize_t r;
    if (p == NULL) {
        return NULL;
    }
    while (*p == '[' || *p == '"' || *p == ' ') {
        p++;
    }
    while (*p && *p != ':' && n < sizeof(host) - 1) {
        host[n++] = *p++;
    }
    host[n] = 0;
    if (*p == ':') {
        p++;
    }
    while (*p >= '0' && *p <= '9' && k < sizeof(port) - 1) {
        port[k++] = *p++;
    }
    port[k] = 0;
    if (n == 0 || k == 0) {
        if (form != NULL) {
            fprintf(stderr, "hwnetwork: no message server address for %s (%s)\n", path, server);
        }
        return NULL;
    }
    sb_str(&req, form != NULL ? "POST " : "GET ");
    sb_str(&req, path);
    sb_str(&req, " HTTP/1.0\r\nHost: ");
    sb_str(&req, host);
    if (form != NULL) {
        sb_str(&req, "\r\nContent-Type: ");
        sb_str(&req, type);
        sb_str(&req, "\r\nContent-Length: ");
        snprintf(num, sizeof(num), "%zu", form->n);
        sb_str(&req, num);
    }
    sb_str(&req, "\r\n");
    if (head != NULL) {
        sb_str(&req, head);
    }
    sb_str(&req, "\r\n");
    if (form != NULL) {
        sb_put(&req, form->p, form->n);
    }
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) == 0) {
        fd = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
        if (fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen) == 0) {
            while (off < req.n) {
                ssize_t w = write(fd, req.p + off, req.n - off);
                if (w <= 0) {
                    break;
                }
                off += (size_t) w;
            }
            /* read to the end, so the server finishes cleanly */
            while ((r = read(fd, buf, sizeof(buf))) > 0) {
                sb_put(&ans, buf, (size_t) r);
            }
        } else if (form != NULL) {
            fprintf(stderr, "hwnetwork: %s to %s:%s failed\n", path, host, port);
        }
        if (fd >= 0) {
            close(fd);
        }
        freeaddrinfo(res);
    }
    body = ans.p != NULL ? strstr(ans.p, "\r\n\r\n") : NULL;
    if (body != NULL) {
        out = strdup(body + 4);
    }
    free(req.p);
    free(ans.p);
    return out;
}

/* POSTs a form to the IM API stand-in at server; a failure is only logged. */
static void post_form(const char *server, const char *path, const sbuf *form) {
    free(server_request(server, path, "application/x-www-form-urlencoded", NULL, form));
}

/*
 * The chat room's side of a sent generic message, besides its response: a join or leave is told
 * to the IM API stand-in (POST /internal/chatroom), which keeps each room's members; a room message
 * goes to the room's members logged in here, that is to the logged-in user when it is in that room
 * ("/v5/live/message" with a message id of the server's own, from the sender, to the room).
 */
static void room_relay(JNIEnv *env, agent *a, jobject head, jbyteArray body) {
    char *service = head_get(env, head, "getService");
    char *from = head_get(env, head, "getFrom");
    char *to = head_get(env, head, "getTo");
    char *server = NULL;
    const char *action = NULL;
    sbuf form = {0};
    char id[48];
    event *e;
    pthread_mutex_lock(&a->mu);
    if (a->logged_in && (seq(service, "/v5/live/join") || seq(service, "/v5/live/leave"))) {
        action = seq(service, "/v5/live/join") ? "join" : "leave";
        if (action[0] == 'j') {
            sset(&a->chat_room, to);
        } else if (seq(a->chat_room, to)) {
            sset(&a->chat_room, NULL);
        }
        server = sdup(a->server);
    } else if (a->logged_in && seq(service, "/v5/live/message") && seq(a->chat_room, to)) {
        e = ev_new(EV_GENERIC, D_ROOM_MESSAGE);
        snprintf(id, sizeof(id), "room-%lld", (long long) ++a->next_id);
        e->s[0] = strdup("/v5/live/message");
        e->s[1] = strdup(id);
        e->s[2] = sdup(from);
        e->s[3] = sdup(to);
        e->s[4] = head_get(env, head, "getToRegion");
        ev_set_bytes(e, env, body);
        ev_queue(a, e);
    }
    pthread_mutex_unlock(&a->mu);
    if (action != NULL) {
        sb_str(&form, "action=");
        sb_str(&form, action);
        sb_str(&form, "&room=");
        url_encode(&form, to ? to : "");
        sb_str(&form, "&uid=");
        url_encode(&form, from ? from : "");
        post_form(server, "/internal/chatroom", &form);
        free(form.p);
    }
    free(server);
    free(service);
    free(from);
    free(to);
}

static jboolean n_send(JNIEnv *env, jobject self, jlong ptr, jobject head, jbyteArray body) {
    agent *a = A(ptr);
    char *service;
    const char *resp;
    const char *json = "{\"result\":0}";
    event *e;
    if (a == NULL || head == NULL) {
        return JNI_FALSE;
    }
    service = head_get(env, head, "getService");
    resp = response_service(service);
    free(service);
    pthread_mutex_lock(&a->mu);
    if (!a->logged_in || resp == NULL) {
        pthread_mutex_unlock(&a->mu);
        return JNI_FALSE;
    }
    pthread_mutex_unlock(&a->mu);
    /* The head is read now: the caller rewrites its service when its own timeout fires. */
    e = ev_new(EV_GENERIC, D_GENERIC_RESPONSE);
    e->s[0] = strdup(resp);
    e->s[1] = head_get(env, head, "getMessageID");
    e->s[2] = head_get(env, head, "getFrom");
    e->s[3] = head_get(env, head, "getTo");
    e->s[4] = head_get(env, head, "getToRegion");
    e->has_buf = 1;
    e->buflen = (jsize) strlen(json);
    e->buf = malloc(e->buflen);
    memcpy(e->buf, json, e->buflen);
    pthread_mutex_lock(&a->mu);
    ev_queue(a, e);
    pthread_mutex_unlock(&a->mu);
    room_relay(env, a, head, body);
    return JNI_TRUE;
}

/* ---------- natives: HTTP upload ---------- */

static void url_encode(sbuf *b, const char *s) {
    char esc[4];
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                || c == '-' || c == '.' || c == '_' || c == '~') {
            sb_put(b, (const char *) &c, 1);
        } else {
            snprintf(esc, sizeof esc, "%%%02X", c);
            sb_put(b, esc, 3);
        }
    }
}

/*
 * POSTs the file at path as the multipart field to url ("http://host:port/path"), with the
 * session's header; the server's answer (malloc'd), or NULL when it can't be read or sent.
 */
static char *upload_file(const char *url, const char *path, const char *field, const char *session) {
    const char *host = strstr(url, "://"), *slash, *name = strrchr(path, '/');
    char *server, *answer = NULL, buf[8192];
    sbuf body = {0}, head = {0};
    size_t r;
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return NULL;
    }
    host = host ? host + 3 : url;
    slash = strchr(host, '/');
    server = strndup(host, slash ? (size_t) (slash - host) : strlen(host));
    sb_str(&body, "--hwnetwork-boundary\r\nContent-Disposition: form-data; name=\"");
    sb_str(&body, field ? field : "file");
    sb_str(&body, "\"; filename=\"");
    sb_str(&body, name ? name + 1 : path);
    sb_str(&body, "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
    while ((r = fread(buf, 1, sizeof buf, f)) > 0) {
        sb_put(&body, buf, r);
    }
    fclose(f);
    sb_str(&body, "\r\n--hwnetwork-boundary--\r\n");
    if (session != NULL) {
        sb_str(&head, "client-session: ");
        sb_str(&head, session);
        sb_str(&head, "\r\n");
    }
    answer = server_request(server, slash ? slash : "/", "multipart/form-data; boundary=hwnetwork-boundary",
            head.p, &body);
    free(server);
    free(body.p);
    free(head.p);
    return answer;
}

static jboolean n_uploadHttpRequest(JNIEnv *env, jobject self, jlong ptr, jstring postUrl,
        jstring filePath, jstring fileKey, jobject headers, jboolean https, jobject listener,
        jintArray idOut) {
    agent *a = A(ptr);
    char *url, *path, *field, *session, *answer = NULL;
    struct stat st;
    jint id;
    int readable;
    if (a == NULL || listener == NULL) {
        return JNI_FALSE;
    }
    url = jdup(env, postUrl);
    path = jdup(env, filePath);
    field = jdup(env, fileKey);
    pthread_mutex_lock(&a->mu);
    session = sdup(a->session);
    pthread_mutex_unlock(&a->mu);
    readable = url != NULL && path != NULL && stat(path, &st) == 0 && S_ISREG(st.st_mode);
    if (readable) {
        answer = upload_file(url, path, field, session);
    }
    pthread_mutex_lock(&a->mu);
    id = ++a->next_request_id;
    if (answer == NULL || strstr(answer, "\"file_url\"") == NULL) {
        event *e = ev_new(EV_UPLOAD_ERROR, D_UPLOAD_RESULT);
        e->ref = (*env)->NewGlobalRef(env, listener);
        e->i[0] = id;
        e->i[1] = -1;
        e->s[0] = answer != NULL ? answer : strdup(readable ? "upload server unreachable" : "cannot open upload file");
        ev_queue(a, e);
    } else {
        jlong total = (jlong) st.st_size;
        event *e;
        if (total > 0) {
            e = ev_new(EV_UPLOAD_PROGRESS, D_UPLOAD_PROGRESS_HALF);
            e->ref = (*env)->NewGlobalRef(env, listener);
            e->i[0] = id;
            e->l[0] = total;
            e->l[1] = total / 2;
            ev_queue(a, e);
            e = ev_new(EV_UPLOAD_PROGRESS, D_UPLOAD_PROGRESS_FULL);
            e->ref = (*env)->NewGlobalRef(env, listener);
            e->i[0] = id;
            e->l[0] = total;
            e->l[1] = total;
            ev_queue(a, e);
        }
        e = ev_new(EV_UPLOAD_SUCCESS, D_UPLOAD_RESULT);
        e->ref = (*env)->NewGlobalRef(env, listener);
        e->i[0] = id;
        e->s[0] = answer;
        ev_queue(a, e);
    }
    pthread_mutex_unlock(&a->mu);
    free(url);
    free(path);
    free(field);
    free(session);
    if (idOut != NULL && (*env)->GetArrayLength(env, idOut) > 0) {
        (*env)->SetIntArrayRegion(env, idOut, 0, 1, &id);
    }
    return JNI_TRUE;
}

/* ---------- group calls: the server's notices, and leaving a group call ---------- */

#define NOTICE_POLL_MS 200

/* The group whose video call the agent is in, or NULL (one agent per process). */
static char *group_call_id = NULL;

/* One HTTP GET of path (with its query) on the message server's stand-in; the answer's body or NULL. */
static char *server_get(const char *server, const char *path) {
    return server_request(server, path, NULL, NULL, NULL);
}

/*
 * Caller holds a->mu (released during the requests). At most every NOTICE_POLL_MS, fetches the
 * notices the server keeps for the logged-in user (GET /internal/notice, one a request) and
 * queues each as UserListener.systemNotify, as a message server pushes them.
 */
static void poll_notices(agent *a) {
    static int64_t last_poll = 0;
    char *server, *uid, *body;
    int64_t now = mono_ms();
    if (!a->logged_in || a->server == NULL || a->uid == NULL || now - last_poll < NOTICE_POLL_MS) {
        return;
    }
    last_poll = now;
    server = sdup(a->server);
    uid = sdup(a->uid);
    pthread_mutex_unlock(&a->mu);
    {
        sbuf path = {0};
        sb_str(&path, "/internal/notice?to=");
        url_encode(&path, uid);
        while ((body = server_get(server, path.p)) != NULL) {
            char *code = json_value(body, strlen(body), "resultCode");
            char *content = json_value(body, strlen(body), "content");
            char *from = json_value(body, strlen(body), "from");
            char *id = json_value(body, strlen(body), "id");
            int got = code != NULL && seq(code, "2000") && content != NULL;
            if (got) {
                event *e = ev_new(EV_SYSTEM_NOTIFY, 0);
                sbuf msg_uuid = {0};
                sb_str(&msg_uuid, "notice-");
                sb_str(&msg_uuid, id != NULL ? id : "0");
                e->s[0] = from != NULL ? from : strdup("");
                e->s[1] = sdup(uid);
                e->s[2] = content;
                e->s[3] = msg_uuid.p;
                from = NULL;
                content = NULL;
                pthread_mutex_lock(&a->mu);
                e->l[0] = ++a->next_id;
                e->l[1] = wall_ms();
                ev_queue(a, e);
                pthread_mutex_unlock(&a->mu);
            }
            free(code);
            free(content);
            free(from);
            free(id);
            free(body);
            if (!got) {
                break;
            }
        }
        free(path.p);
    }
    free(server);
    free(uid);
    pthread_mutex_lock(&a->mu);
}

/* groupCall: the agent is now in the group's video call. */
static void group_call_joined(JNIEnv *env, jstring groupId) {
    char *g = jdup(env, groupId);
    free(group_call_id);
    group_call_id = g;
}

/* hangup and the like: leaving a group's video call tells the server (GET /internal/mcu/leave). */
static void group_call_left(agent *a) {
    char *server, *uid, *g, *body;
    sbuf path = {0};
    pthread_mutex_lock(&a->mu);
    g = group_call_id;
    group_call_id = NULL;
    server = sdup(a->server);
    uid = sdup(a->uid);
    pthread_mutex_unlock(&a->mu);
    if (g != NULL && server != NULL && uid != NULL) {
        sb_str(&path, "/internal/mcu/leave?uid=");
        url_encode(&path, uid);
        sb_str(&path, "&groupId=");
        url_encode(&path, g);
        body = server_get(server, path.p);
        free(body);
    }
    free(path.p);
    free(g);
    free(server);
    free(uid);
}

/* ---------- natives: calls ---------- */

/* Caller holds a->mu. sendMediaDataStart with the stored SDPs in the slots the handlers read. */
static void media_start(agent *a, int delay, const char *peer, int type) {
    event *e = ev_new(EV_MEDIA_START, delay);
    e->s[0] = sdup(peer);
    e->i[0] = type;
    e->s[1] = sdup(a->sdp);
    /* one-to-one and live handlers read the 7th and 9th strings; the group handler the 8th and 9th */
    e->s[2] = type == 1 ? sdup(a->sdp) : strdup(PEER_OS);
    e->s[3] = sdup(a->voip_sdp);
    call_event(a, e);
}

/* The callee's CallInfo: its id, with the caller's call kind, mode and version. */
static char *callee_info(const char *peer, const jbyte *caller, jsize len) {
    sbuf b = {0};
    char *fb = caller ? json_value((const char *) caller, len, "function_bit") : NULL;
    char *mode = caller ? json_value((const char *) caller, len, "mode") : NULL;
    char *version = caller ? json_value((const char *) caller, len, "version") : NULL;
    sb_str(&b, "{\"id\":");
    sb_json_string(&b, peer ? peer : "");
    sb_str(&b, ",\"function_bit\":");
    sb_str(&b, fb ? fb : "0");
    if (mode != NULL) {
        sb_str(&b, ",\"mode\":");
        sb_json_string(&b, mode);
    }
    if (version != NULL) {
        sb_str(&b, ",\"version\":");
        sb_json_string(&b, version);
    }
    sb_str(&b, "}");
    free(fb);
    free(mode);
    free(version);
    return b.p;
}

static jboolean n_videoCall(JNIEnv *env, jobject self, jlong ptr, jstring peer, jstring roomId,
        jbyteArray info) {
    agent *a = A(ptr);
    char *p, *room;
    event *e;
    if (a == NULL) {
        return JNI_FALSE;
    }
    p = jdup(env, peer);
    room = jdup(env, roomId);
    pthread_mutex_lock(&a->mu);
    if (!a->logged_in || sempty(p)) {
        pthread_mutex_unlock(&a->mu);
        free(p);
        free(room);
        return JNI_FALSE;
    }
    a->call_gen++;
    a->in_call = 1;
    free(a->room_id);
    a->room_id = room;
    free(a->call_peer);
    a->call_peer = p;

    e = ev_new(EV_CALL, D_CALL_SERVER_ACK);
    e->method = "serverAckCall";
    e->s[0] = sdup(p);
    call_event(a, e);
    if (seq(p, a->uid)) {
        /* a call to the logged-in user rings on this same agent */
        e = ev_new(EV_CALL_BODY, D_CALL_INCOMING);
        e->method = "videoIncoming";
        e->s[0] = sdup(a->uid);
        ev_set_bytes(e, env, info);
        call_event(a, e);
    } else {
        e = ev_new(EV_CALL, D_CALL_PEER_ACK);
        e->method = "peerAckCall";
        e->s[0] = sdup(p);
        call_event(a, e);
        e = ev_new(EV_CALL_BODY, D_CALL_ACCEPT);
        e->method = "videoAccept";
        e->s[0] = sdup(p);
        ev_set_bytes(e, env, info);
        {
            char *callee = callee_info(p, e->buf, e->buflen);
            free(e->buf);
            e->has_buf = 1;
            e->buflen = (jsize) strlen(callee);
            e->buf = (jbyte *) callee;
        }
        call_event(a, e);
        media_start(a, D_CALL_MEDIA_START, p, 0);
    }
    pthread_mutex_unlock(&a->mu);
    return JNI_TRUE;
}

static jboolean n_acceptVideo(JNIEnv *env, jobject self, jlong ptr, jbyteArray info) {
    agent *a = A(ptr);
    jboolean r = JNI_FALSE;
    if (a == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&a->mu);
    if (a->in_call) {
        media_start(a, D_MEDIA_START, a->call_peer, 0);
        r = JNI_TRUE;
    }
    pthread_mutex_unlock(&a->mu);
    return r;
}

/* hangup, reject, busyCall: the call ends here; nothing comes back. */
static jboolean n_endCall(JNIEnv *env, jobject self, jlong ptr) {
    agent *a = A(ptr);
    if (a == NULL) {
        return JNI_FALSE;
    }
    group_call_left(a);
    pthread_mutex_lock(&a->mu);
    a->call_gen++;
    a->in_call = 0;
    pthread_mutex_unlock(&a->mu);
    return JNI_TRUE;
}

static jstring n_getRoomId(JNIEnv *env, jobject self, jlong ptr) {
    agent *a = A(ptr);
    char *room;
    jstring r;
    if (a == NULL) {
        return NULL;
    }
    pthread_mutex_lock(&a->mu);
    room = sdup(a->room_id);
    pthread_mutex_unlock(&a->mu);
    r = jstr(env, room);
    free(room);
    return r;
}

static jboolean n_getRelayServer(JNIEnv *env, jobject self, jlong ptr, jstring tempId,
        jint timeout) {
    agent *a = A(ptr);
    event *e;
    if (a == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&a->mu);
    if (!a->logged_in) {
        pthread_mutex_unlock(&a->mu);
        return JNI_FALSE;
    }
    e = ev_new(EV_RELAY, D_RELAY);
    e->s[0] = jdup(env, tempId);
    e->s[1] = strdup("localhost:0");
    ev_queue(a, e);
    pthread_mutex_unlock(&a->mu);
    return JNI_TRUE;
}

/* groupCall and liveCall: the call to a group or chat room starts its media; roomId may be NULL */
static jboolean join_call(JNIEnv *env, jlong ptr, jstring target, jstring roomId, int kind) {
    agent *a = A(ptr);
    char *t;
    if (a == NULL) {
        return JNI_FALSE;
    }
    t = jdup(env, target);
    pthread_mutex_lock(&a->mu);
    if (!a->logged_in) {
        pthread_mutex_unlock(&a->mu);
        free(t);
        return JNI_FALSE;
    }
    a->call_gen++;
    a->in_call = 1;
    sset(&a->call_peer, t);
    if (roomId != NULL) {
        free(a->room_id);
        a->room_id = jdup(env, roomId);
    }
    media_start(a, D_MEDIA_START, t, kind);
    pthread_mutex_unlock(&a->mu);
    free(t);
    return JNI_TRUE;
}

static jboolean n_groupCall(JNIEnv *env, jobject self, jlong ptr, jstring groupId, jstring roomId,
        jint ssrc, jint csrc, jstring relay, jbyteArray info) {
    group_call_joined(env, groupId);
    return join_call(env, ptr, groupId, roomId, 1);
}

static jboolean n_liveCall(JNIEnv *env, jobject self, jlong ptr, jstring room, jint csrc,
        jint method, jint role, jstring param, jbyteArray header) {
    return join_call(env, ptr, room, NULL, 2);
}

static jboolean n_liveHangup(JNIEnv *env, jobject self, jlong ptr, jstring room, jbyteArray header) {
    return n_endCall(env, self, ptr);
}

/* ---------- registration ---------- */

#define S "Ljava/lang/String;"

static const JNINativeMethod methods[] = {
    {"initNative", "(" S S "I" S ")J", (void *) n_initNative},
    {"destoryNative", "(J)Z", (void *) n_destoryNative},
    {"startTcpMessageProcessThread", "(J)Z", (void *) n_startTcpMessageProcessThread},
    {"startVideoMessageProcessThread", "(J)Z", (void *) n_startOtherProcessThread},
    {"startAudioMessageProcessThread", "(J)Z", (void *) n_startOtherProcessThread},
    {"setNetwork", "(JZI)Z", (void *) n_setNetwork},
    {"setLogPrint", "(Z)Z", (void *) n_true_z},
    {"setLocalIp", "(J" S ")Z", (void *) n_true_js},
    {"setAppID", "(JI)Z", (void *) n_true_ji},
    {"setEncrypt", "(JZ)Z", (void *) n_true_jz},
    {"setClientVersion", "(J" S ")Z", (void *) n_true_js},
    {"setOSInfo", "(J" S ")Z", (void *) n_true_js},
    {"setHttpApi", "(J" S S "Z)Z", (void *) n_true_jssz},
    {"setMinidumpPath", "(" S S S ")Z", (void *) n_true_sss},
    {"setClientMode", "(JI)Z", (void *) n_true_ji},
    {"setSessionKey", "(J" S S S S ")Z", (void *) n_true_jssss},
    {"requestForSessionkey", "(J" S S ")Z", (void *) n_true_jss},
    {"replyForSessionkey", "(J" S S S S ")Z", (void *) n_true_jssss},
    {"setUserKey", "(J" S S ")Z", (void *) n_setUserKey},
    {"setSDP", "(J" S ")Z", (void *) n_setSDP},
    {"setVoipSdp", "(J" S ")Z", (void *) n_setVoipSdp},
    {"registerUserListener", "(JLcom/solrofen/im/UserListener;)Z", (void *) n_registerUserListener},
    {"registerConnectListener", "(JLcom/solrofen/im/ConnectListener;)Z",
            (void *) n_registerConnectListener},
    {"registerCallListener", "(JLcom/solrofen/im/CallListener;)Z", (void *) n_registerCallListener},
    {"registerMessageListener", "(JLcom/solrofen/im/MessageListener;)Z",
            (void *) n_registerMessageListener},
    {"registerMediaListener", "(JLcom/solrofen/im/MediaListener;)Z",
            (void *) n_registerMediaListener},
    {"registerGenericMessageListener", "(JLcom/solrofen/im/generic/GenericMessageListener;)Z",
            (void *) n_registerGenericMessageListener},
    {"loginToTCPServer", "(J" S S S S S ")Z", (void *) n_loginToTCPServer},
    {"messageServerIsLogined", "(J)Z", (void *) n_messageServerIsLogined},
    {"logoutFromTcpServer", "(J)Z", (void *) n_logoutFromTcpServer},
    {"backGroudSendHeartBeat", "(J)Z", (void *) n_backGroudSendHeartBeat},
    {"getUserInfo", "(J)Lcom/solrofen/im/UserInfo;", (void *) n_getUserInfo},
    {"sendTextMessageToUser", "(J" S S S "Z)Z", (void *) n_sendTextMessageToUser},
    {"sendTextMessageToGroup", "(J" S S S "ZI)Z", (void *) n_sendTextMessageToGroup},
    {"sendImageUrlToUser", "(J" S S S "Z)Z", (void *) n_sendImageUrlToUser},
    {"sendImageUrlToGroup", "(J" S S S "ZI)Z", (void *) n_sendImageUrlToGroup},
    {"sendAudioMessageToUser", "(J" S S S "Z)Z", (void *) n_sendAudioMessageToUser},
    {"sendAudioMessageToGroup", "(J" S S S "ZI)Z", (void *) n_sendAudioMessageToGroup},
    {"sendVideoMessageToUser", "(J" S S S S S "Z)Z", (void *) n_sendVideoMessageToUser},
    {"sendVideoMessageToGroup", "(J" S S S S S "ZI)Z", (void *) n_sendVideoMessageToGroup},
    {"sendSystemMessage", "(JII" S S "J" S S S "Z)Z", (void *) n_sendSystemMessage},
    {"sendForwardDataToUser", "(J" S "[B" S "Z)Z", (void *) n_sendForwardData},
    {"sendForwardDataInCall", "(J" S "[B" S "Z)Z", (void *) n_sendForwardData},
    {"messageReceived", "(JJ)Z", (void *) n_messageReceived},
    {"messageRead", "(JJ)Z", (void *) n_messageRead},
    {"send", "(JLcom/solrofen/im/generic/MessageHead;[B)Z", (void *) n_send},
    {"uploadHttpRequest", "(J" S S S "Ljava/util/Map;ZLcom/solrofen/im/HttpUploadListener;[I)Z",
            (void *) n_uploadHttpRequest},
    {"videoCall", "(J" S S "[B)Z", (void *) n_videoCall},
    {"acceptVideo", "(J[B)Z", (void *) n_acceptVideo},
    {"hangup", "(J)Z", (void *) n_endCall},
    {"reject", "(J)Z", (void *) n_endCall},
    {"busyCall", "(J)Z", (void *) n_endCall},
    {"getRoomId", "(J)" S, (void *) n_getRoomId},
    {"getRelayServer", "(J" S "I)Z", (void *) n_getRelayServer},
    {"groupCall", "(J" S S "II" S "[B)Z", (void *) n_groupCall},
    {"liveCall", "(J" S "III" S "[B)Z", (void *) n_liveCall},
    {"liveHangup", "(J" S "[B)Z", (void *) n_liveHangup},
};

static jclass global_class(JNIEnv *env, const char *name) {
    jclass local = (*env)->FindClass(env, name);
    jclass global;
    if (local == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    global = (jclass) (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, local);
    return global;
}

static jobject enum_constant(JNIEnv *env, const char *cls, const char *name) {
    char sig[128];
    jclass c = (*env)->FindClass(env, cls);
    jfieldID f;
    jobject v, g;
    if (c == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    snprintf(sig, sizeof sig, "L%s;", cls);
    f = (*env)->GetStaticFieldID(env, c, name, sig);
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, c);
        return NULL;
    }
    v = (*env)->GetStaticObjectField(env, c, f);
    g = (*env)->NewGlobalRef(env, v);
    (*env)->DeleteLocalRef(env, v);
    (*env)->DeleteLocalRef(env, c);
    return g;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    jclass proxy;
    size_t k;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    c_message_head = global_class(env, "com/solrofen/im/generic/MessageHead");
    c_user_info = global_class(env, "com/solrofen/im/UserInfo");
    e_server_received = enum_constant(env, "com/solrofen/im/MessageStatus", "SERVER_RECEIVED");
    e_send_failed = enum_constant(env, "com/solrofen/im/MessageStatus", "SEND_FAILED");
    e_network_wifi = enum_constant(env, "com/solrofen/im/NetworkType", "NETWORK_WIFI");
    e_call_video = enum_constant(env, "com/solrofen/im/CallType", "VIDEO");
    e_call_group = enum_constant(env, "com/solrofen/im/CallType", "GROUP");
    e_call_live = enum_constant(env, "com/solrofen/im/CallType", "LIVE");

    proxy = (*env)->FindClass(env, "com/solrofen/im/UserAgentProxy");
    if (proxy == NULL) {
        (*env)->ExceptionClear(env);
        return JNI_VERSION_1_6;
    }
    /* one method per call, so a method missing from the class does not stop the others */
    for (k = 0; k < sizeof methods / sizeof methods[0]; k++) {
        if ((*env)->RegisterNatives(env, proxy, &methods[k], 1) != 0) {
            (*env)->ExceptionClear(env);
        }
    }
    (*env)->DeleteLocalRef(env, proxy);
    return JNI_VERSION_1_6;
}

/* ---------- for the project's tests (com.solrofen.im.AgentProbe): the receipts acknowledged ---------- */

JNIEXPORT jlong JNICALL Java_com_solrofen_im_AgentProbe_receivedCount(JNIEnv *env, jclass cls, jlong ptr) {
    agent *a = A(ptr);
    jlong r = 0;
    if (a != NULL) {
        pthread_mutex_lock(&a->mu);
        r = a->received_count;
        pthread_mutex_unlock(&a->mu);
    }
    return r;
}
