/*
 * Queues outgoing messages whose attachments (images, audio, video, or user-defined file lists)
 * must be uploaded before the message is sent, and separately runs a chunked upload for files that
 * arrive block by block. addMessage appends to messagePool and starts doFileSend when nothing is
 * in progress; the send paths end in sendNext, which takes the next queued message or clears
 * isSending. Block uploads keep one FileBlockUploadMission per file in fileUploadBlocks, and a
 * single chain of network tasks uploads one block at a time; after the last block it stores the
 * URL in fileUploaded and re-queues any bound message through addMessage. fileUploaded maps local
 * paths to remote URLs, and both paths use it so a file already uploaded is not sent again.
 * Progress, failure and timeout are reported through local broadcasts, status events and database
 * updates.
 */
package me.torrenor.mobilecg.actions;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.palmwin.proxy.JsonProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import me.torrenor.mobilecg.actions.interfaces.IFileSendManager;
import me.torrenor.mobilecg.actions.interfaces.IMessageSendActions;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.model.ImageMsgBody;
import me.torrenor.mobilecg.model.KeyValuePair;
import me.torrenor.mobilecg.model.UserDefineMsgData;
import me.torrenor.mobilecg.model.VideoMessageData;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.net.protocol.BlockUploadResult;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.FileUploadHandler;
import me.torrenor.mobilecg.sdk.defaults.DefaultFileUploadHandler;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.CommonCallback;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.JsonUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.util.interfaces.IJsonUtils;

public class FileSendManager implements IFileSendManager {
    /**
     * Consecutive failed block uploads after which a mission stops. A non-zero server result code
     * sets errorTime straight to this value, so that kind of failure stops the mission on its
     * first occurrence.
     */
    private static final int MAX_ERROR = 10;
    private static volatile FileSendManager instance_;
    /**
     * Static counter shared by all missions; it starts at a random value from 0 to 99 and
     * increases by one per mission, giving the missionId sent with every block. Missions are
     * created while the fileUploadBlocks lock is held.
     */
    private static int MISSION_ID = new Random().nextInt(100);
    private Context context_;

    IConfig config;
    Context context;
    IEventSender eventSender;
    IJsonUtils jsonUtils;
    IDBHandler dbHandler;
    IFileHandler fileHandler;
    IImageUtils imageUtils;
    IFile fileUtils;
    IMessageSendActions messageSendActions;
    INetHandler netHandler;
    /**
     * True while a queued message is being processed; read and written in addMessage and sendNext,
     * which both synchronize on this object.
     */
    private boolean isSending = false;
    /**
     * Messages waiting to be sent, in FIFO order: added at the tail, taken from the head.
     */
    private Deque<DuduMessage> messagePool = new LinkedList<>();
    /**
     * Local path to remote URL; a thumbnail URL is stored under the path plus ".#thumb#". Because
     * keys are weakly held, an entry can disappear once nothing else references its key string,
     * and a missed lookup just leads to another upload.
     */
    private Map<String, String> fileUploaded = new WeakHashMap<String, String>();
    /**
     * Missions in creation order. The list also serves as the lock for mission state and for
     * blockUploading.
     */
    private List<FileBlockUploadMission> fileUploadBlocks = new ArrayList<>();
    /**
     * True while a chain of block-upload tasks is active. addNewFileBlock sets it, and
     * uploadNextBlock clears it when no running mission has pending blocks.
     */
    private boolean blockUploading = false;

    private FileSendManager(Context context) {
        context_ = context.getApplicationContext();
    }

    /**
     * Creates the singleton under the class lock. init_ runs before the volatile instance_ is
     * assigned, so getInstance_ cannot return a manager whose collaborators are still unset.
     */
    public static synchronized FileSendManager newInstance_(Context context) {
        if (instance_ == null) {
            FileSendManager manager = new FileSendManager(context.getApplicationContext());
            manager.init_();
            instance_ = manager;
        }
        return instance_;
    }

    private void init_() {
        this.context = this.context_;
        this.eventSender = EventSender.getInstance_();
        this.jsonUtils = JsonUtils.getInstance_();
        this.fileHandler = FileHandler.getInstance_(this.context_);
        this.netHandler = NetHandler.getInstance_(this.context_);
        // The plain handler is replaced by a proxy, so every INetHandler call made here, block
        // uploads and cancels included, passes through NetHandlerRetryInvocationHandler.
        this.netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        this.imageUtils = ImageUtils.getInstance_(this.context_);
        this.fileUtils = FileUtils.getInstance_(this.context_);
        // Passes this manager to MessageSendActions, so the two singletons refer to each other.
        this.messageSendActions = MessageSendActions.getInstance_(this.context_,this);
        this.dbHandler = DBHandler.getInstance_(this.context_);
        this.config = ConfigHandler.getInstance_(this.context);
    }

    /**
     * Fast path without locking; only the first caller reaches the synchronized newInstance_.
     */
    public static FileSendManager getInstance_(Context context) {
        return instance_ == null ? newInstance_(context) : instance_;
    }

    @Override
    public void uploadFileBlock(String fileName,byte[] data,int dataLen,boolean isLast,int blockId){
        FileUploadHandler fileUploadHandler = CGSDKClientImpl.getInternalInstance().getFileUploadHandler();
        if(!(fileUploadHandler instanceof DefaultFileUploadHandler)){
            return;
        }
        byte[] newData = new byte[dataLen];
        System.arraycopy(data,0,newData,0,dataLen);
        addNewFileBlock(fileName,newData,isLast,blockId);
    }

    @Override
    public void removeFileBlock(String fileName){
        synchronized (fileUploadBlocks){
            FileBlockUploadMission fileBlockUploadMission = getMissionByFile(fileName);
            if(fileBlockUploadMission!=null){
                Utils.debugFormat("BlockUpload cancel mission:%s ",fileBlockUploadMission.getUploadId());
                deleteMissionFromServer(fileBlockUploadMission);
                fileUploadBlocks.remove(fileBlockUploadMission);
            }
        }
    }

    void deleteMissionFromServer(FileBlockUploadMission mission){
        BackgroundExecutor.execute(()->deleteMissionFromServer_(mission), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Runs on a network thread. A mission that never got an upload id back from the server has
     * nothing to cancel there.
     */
    void deleteMissionFromServer_(FileBlockUploadMission mission){
        if(!TextUtils.isEmpty(mission.uploadId)){
            netHandler.cancelBlockUpload(mission.uploadId);
        }
    }

    /**
     * The first block for a file name creates its mission. If a chain is already running, the
     * block simply waits in the mission's list. Example: blocks 0 and 1 arrive in quick
     * succession; block 0 starts the chain, and block 1 is picked up by uploadNextBlock once block
     * 0 succeeds.
     */
    private void addNewFileBlock(String fileName,byte[] data,boolean last,int blockId){
        Utils.debugFormat("BlockUpload addFileUpload file:%s id:%d,len:%d",fileName,blockId,data.length);
        synchronized (fileUploadBlocks) {
            FileBlockUploadMission fileBlockUploadMission = getMissionByFile(fileName);
            if (fileBlockUploadMission == null) {
                fileBlockUploadMission = new FileBlockUploadMission(fileName);
                fileUploadBlocks.add(fileBlockUploadMission);
            }

            FileBlock fileBlock = fileBlockUploadMission.addBlock(data, last, blockId);

            if (!blockUploading) {
                Utils.debugFormat("BlockUpload not uploading,direct upload");
                blockUploading = true;
                doBlockupload(fileName, fileBlock);
            }
        }
    }

    /**
     * Moves the upload onto a network thread, so the caller (which holds the list lock in
     * addNewFileBlock) does not wait for network I/O.
     */
    void doBlockupload(String fileName,FileBlock fileBlock){
        BackgroundExecutor.execute(()->doBlockupload_(fileName,fileBlock), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Runs one step of the chain. If the mission was removed, the chain moves on. On success, the
     * error count resets and the block leaves the queue. On failure, the same block is retried
     * after a delay until errorTime reaches MAX_ERROR; the mission is then marked not running and
     * stays in the list, uploadNextBlock skips it, and a bound message is reported as timed out.
     */
    void doBlockupload_(String fileName,FileBlock fileBlock){

        FileBlockUploadMission e;
        synchronized (fileUploadBlocks){
            e = getMissionByFile(fileName);
        }
        if(e==null){
            uploadNextBlock();
        }else{
            boolean uploadSucessed;
            Utils.debugFormat("BlockUpload do upload file:%s id:%d,uploadId:%s",fileName,fileBlock.getId(),e.getUploadId());

            // Network I/O runs outside the lock, so new blocks can still be queued during the
            // upload.
            uploadSucessed = uploadBlock(e, fileBlock);
            if(uploadSucessed){
                Utils.debugFormat("BlockUpload upload successed.");
                if(e!=null){
                    synchronized (fileUploadBlocks){
                        e.errorTime =0;
                        e.blockOver(fileBlock);
                    }
                }
                uploadNextBlock();
            }else{
                e.errorTime++;
                if(e.errorTime>=MAX_ERROR){
                    Utils.debugFormat("BlockUpload upload exceed max error.");
                    e.running = false;
                    if(e.message!=null){
                        sendTimeOutBroadcast(e.message);
                    }
                    uploadNextBlock();
                }else{
                    Utils.debugFormat("BlockUpload upload failed, reupload");
                    // blockUploading stays true during the delay, so a newly arriving block does
                    // not start a second chain.
                    delayRetryUploadBlock(fileName, fileBlock);
                }
            }
        }
    }

    void delayRetryUploadBlock(String fileName,FileBlock fileBlock){
        // Retries the same block after one second on a network thread.
        BackgroundExecutor.execute(()->doBlockupload_(fileName,fileBlock),1000L, BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Returns the text after the last dot, or "tmp" when the name has no dot. Example: "a.b.mp4"
     * gives "mp4", and "clip" gives "tmp".
     */
    private String getFileExtend(String fileName){
        int index = fileName.indexOf('.');
        return index<0?"tmp": fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    /**
     * Sends one block with the mission's current upload id, the block id, the extension and the
     * mission id. For the last block it also sends the highest block id seen, otherwise -1.
     * Success means a non-null result with code 0; the upload id it returns is kept for later
     * blocks. After the last block, the mission leaves the list and the file URL is cached.
     */
    private boolean uploadBlock(FileBlockUploadMission e,FileBlock fileBlock){
        BlockUploadResult uploadResult = netHandler.uploadFileBlock(e.getUploadId(), fileBlock.data,fileBlock.id,fileBlock.last?e.blockId:-1,
                getFileExtend(e.fileName),e.missionId);

        if(uploadResult!=null&&uploadResult.getResultCode()==0){
            if(!TextUtils.isEmpty(uploadResult.getUploadId())){
                e.setUploadId(uploadResult.getUploadId());
            }
            if(fileBlock.last){
                Utils.debugFormat("BlockUpload upload over:%s,size:%d",uploadResult.getFileUrl(),e.missionSize);

                DuduMessage boundMessage;
                synchronized (fileUploadBlocks){
                    fileUploadBlocks.remove(e);
                    if(!TextUtils.isEmpty(uploadResult.getFileUrl())){
                        fileUploaded.put(e.fileName,uploadResult.getFileUrl());
                    }
                    boundMessage = e.message;
                }
                // addMessage is called after the lock is released, because addMessage takes this
                // object's monitor before the fileUploadBlocks lock, and taking them in the
                // opposite order here could deadlock. The mission is gone by then, so addMessage
                // handles the message as a normal send that uses the cached URL.
                if(boundMessage!=null){
                    addMessage(boundMessage);
                }
            }
            return true;
        }else{
            // A null result counts as a single failure and is retried; a non-zero code pushes
            // errorTime to the limit.
            if(uploadResult!=null&&uploadResult.getResultCode()!=0){
                e.errorTime = MAX_ERROR;
                Utils.debugFormat("BlockUpload upload fail %d:%s.",uploadResult.getResultCode(),uploadResult.getResultMsg());
            }
            return false;
        }
    }

    /**
     * Picks the first running mission in list order that still has blocks and uploads its oldest
     * block. The check and the flag reset happen under the lock, so a block added concurrently
     * either gets picked here or starts a new chain itself.
     */
    private void uploadNextBlock(){
        Utils.debugFormat("BlockUpload upload next block.");
        synchronized (fileUploadBlocks){
            for(FileBlockUploadMission e:fileUploadBlocks){
                if(e.getBlocks().size()>0&&e.running){
                    doBlockupload(e.fileName,e.getBlocks().get(0));
                    return;
                }
            }
            Utils.debugFormat("BlockUpload not data,stop.");
            blockUploading = false;
        }
    }

    /**
     * Chooses the send path by message type. Example: a "picurl" message whose body already holds
     * network URLs gets needUpload false and goes straight to sendHttpFileMessage. Other types
     * whose raw text starts with "http" are treated the same way.
     */
    private void doFileSend(DuduMessage message) {
        Utils.debug("debug:fileSend " + message.getMsgRaw());
        if (message.getMsgType().equals("video_sm")) {
            uploadVideoAndImage(message);
        } else if (TextUtils.equals(message.getMsgType(), "user_defined")) {
            uploadUserDefinedMessage(message);
        } else {
            Utils.debug("doFileSend : " + message.getMsgRaw());
            boolean needUpload = true;
            if (TextUtils.equals(message.getMsgType(), "picurl")) {
                needUpload = uploadImage(message);
            } else if (TextUtils.equals(message.getMsgType(), "audio_sm")) {
                needUpload = uploadAudioMessage(message);
            } else if (message.getMsgRaw().startsWith("http")) {
                needUpload = false;
            }
            if (needUpload) {
                uploadFile(message);
            } else {
                sendHttpFileMessage(message);
            }
        }
    }

    /**
     * Returns true, meaning an upload is needed, unless the file URL is non-null and already
     * starts with "http".
     */
    private boolean uploadAudioMessage(DuduMessage message) {
        final String fileName = message.getFileUrl();
        return !(fileName != null && fileName.startsWith("http"));
    }

    private void uploadUserDefinedMessage(DuduMessage message) {
        UserDefineMsgData data = JsonProxy.fromJson(message.getMsgRaw(), UserDefineMsgData.class);
        if (data == null || data.getFiles() == null) {
            messageSendActions.sendMessage(message);
            sendNext();
            return;
        }
        List<KeyValuePair> files = data.getFiles();
        for (KeyValuePair file : files) {
            if (!file.getValue().startsWith("http")) {
                uploadFile(message, file);
                return;
            }
        }
        messageSendActions.sendMessage(message);
        sendNext();
    }

    /**
     * Returns true when the body cannot be parsed or does not hold network URLs.
     */
    private boolean uploadImage(DuduMessage message) {
        ImageMsgBody imageMsgBody = JsonProxy.fromJson(message.getMsgRaw(), ImageMsgBody.class);
        return imageMsgBody == null || !imageMsgBody.checkIfNetUrl();
    }

    /**
     * Uploads one entry of a user-defined message. A cached URL skips the upload. Success rewrites
     * the entry and re-enters doFileSend without calling sendNext, so the same message keeps the
     * queue until all its files are remote.
     */
    private void uploadFile(final DuduMessage message, final KeyValuePair file) {
        final String localPath = file.getValue();
        String uploaded = fileUploaded.get(localPath);
        if (uploaded != null) {
            file.setValue(uploaded);
            onFileSendSucc(message, file);
            doFileSend(message);
        } else {
            FileUploadHandler fileUploadHandler = CGSDKClientImpl.getInternalInstance().getFileUploadHandler();
            if (fileUploadHandler != null) {
                fileUploadHandler.uploadFile(localPath, false, new FileUploadHandler.UploadResultListener() {
                    @Override
                    public void onUploadSuccess(String fileUrlOrig, String fileUrlThumb) {
                        Utils.debug("debug:fileSend success");
                        fileUploaded.put(localPath, fileUrlOrig);
                        file.setValue(fileUrlOrig);
                        onFileSendSucc(message, file);
                        doFileSend(message);
                    }

                    @Override
                    public void onUploadFail() {
                        Utils.debug("debug:fileSend error... reupload");
                        reUpload(message);
                    }

                    @Override
                    public void onProgress(int i) {
                        onUploadProgress(i, message);
                    }
                });
            } else {
                Utils.debug("debug:fileSend error,fail");
                sendTimeOutBroadcast(message);
                sendNext();
            }
        }
    }

    /**
     * The entry passed in comes from a separate parse of the raw JSON, so the message is parsed
     * again and its first entry with the same key is updated. The result is serialized back into
     * the message and saved.
     */
    private void onFileSendSucc(DuduMessage message, KeyValuePair file) {
        UserDefineMsgData data = JsonProxy.fromJson(message.getMsgRaw(), UserDefineMsgData.class);
        if (data == null) {
            return;
        }
        List<KeyValuePair> files = data.getFiles();
        if (files != null) {
            for (KeyValuePair kv : files) {
                if (TextUtils.equals(kv.getKey(), file.getKey())) {
                    kv.setValue(file.getValue());
                    break;
                }
            }
        }
        message.setMsgRaw(JsonProxy.toJson(data));
        dbHandler.updateDuduMessage(message);
    }

    /**
     * Only "picurl" messages ask the handler for a thumbnail. When the original URL comes from the
     * cache, the thumbnail lookup may miss, and null is passed on.
     */
    private void uploadFile(final DuduMessage message) {
        final String filePath = message.getFileUrl();
        String fileUrlOrig = fileUploaded.get(filePath);
        String fileUrlThumb = fileUploaded.get(filePath + ".#thumb#");
        if (fileUrlOrig != null) {
            Utils.debug("debug:fileSend uploaded in mem");
            onFileSendSucc(fileUrlOrig, fileUrlThumb, message);
        } else {
            FileUploadHandler fileUploadHandler = CGSDKClientImpl.getInternalInstance().getFileUploadHandler();
            if (fileUploadHandler != null) {
                boolean createThumb = TextUtils.equals(message.getMsgType(), "picurl");
                fileUploadHandler.uploadFile(filePath, createThumb, new FileUploadHandler.UploadResultListener() {
                    @Override
                    public void onUploadSuccess(String fileUrlOrig, String fileUrlThumb) {
                        Utils.debug("debug:fileSend success");
                        fileUploaded.put(filePath, fileUrlOrig);
                        fileUploaded.put(filePath + ".#thumb#", fileUrlThumb);
                        onFileSendSucc(fileUrlOrig, fileUrlThumb, message);
                    }

                    @Override
                    public void onUploadFail() {
                        Utils.debug("debug:fileSend error... reupload");
                        reUpload(message);
                    }

                    @Override
                    public void onProgress(int i) {
                        onUploadProgress(i, message);
                    }
                });
            } else {
                Utils.debug("debug:fileSend error,fail");
                sendTimeOutBroadcast(message);
                sendNext();
            }
        }
    }

    /**
     * Sends the message with its URLs, reports progress, then moves to the next queued message.
     */
    private void onFileSendSucc(String fileUrlOrig, String fileUrlThumb,
                                DuduMessage message) {
        Utils.debug("debug:fileSend send success" + fileUrlOrig);
        sendUrlMessage(message, fileUrlOrig, fileUrlThumb);
        sendProgressBroadcast(message);
        sendNext();
    }

    /**
     * On an IO thread: marks the message as status -1 with progress 100, saves it, sends it,
     * broadcasts the change and moves on.
     */
    private void sendHttpFileMessage(final DuduMessage message) {
        BackgroundExecutor.execute(() -> {
            Utils.debug("debug:sendHttpFileMessage " + message.getMsgRaw());
            message.setMsgStatus(-1);
            message.setProgress(100);
            dbHandler.updateDuduMessage(message);
            messageSendActions.sendMessage(message);
            sendProgressBroadcast(message);
            sendNext();
        }, BackgroundExecutor.ThreadType.IO);
    }

    void uploadVideoAndImage(final DuduMessage message) {
        BackgroundExecutor.execute(() -> uploadVideoAndImage_(message), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Uploads three files in sequence: the image in file2Url, the video in fileUrl, then the audio
     * URL from the video data's extra. Each success starts the next one, and any failure marks the
     * message failed and advances the queue. Each method-reference setter stores the remote URL on
     * the message before the next step, and sendVideoUrlMessage runs only after all three succeed.
     */
    void uploadVideoAndImage_(final DuduMessage message) {
        final VideoMessageData videoData = JsonProxy.fromJson(message.getMsgRaw(), VideoMessageData.class);
        uploadFile(message.getFile2Url(), IFileHandler.CacheDir.IMAGE, message::setFile2Url, new FileUploadHandler.UploadResultListenerAdapter() {
            @Override
            public void onUploadSuccess(String fileUrlOrig, String fileUrlThumb) {
                uploadFile(message.getFileUrl(), IFileHandler.CacheDir.VIDEO, message::setFileUrl, new FileUploadHandler.UploadResultListenerAdapter() {
                    @Override
                    public void onUploadSuccess(String fileUrlOrig, String fileUrlThumb) {
                        uploadFile(videoData.getExtra().getAudioUrl(), IFileHandler.CacheDir.AUDIO, message::setFile3Url, new FileUploadHandler.UploadResultListenerAdapter() {
                            @Override
                            public void onUploadSuccess(String fileUrlOrig, String fileUrlThumb) {
                                sendVideoUrlMessage(message);
                                sendNext();
                            }

                            @Override
                            public void onUploadFail() {
                                messageSendFail(message);
                                sendNext();
                            }
                        });
                    }

                    @Override
                    public void onUploadFail() {
                        messageSendFail(message);
                        sendNext();
                    }
                });
            }

            @Override
            public void onUploadFail() {
                messageSendFail(message);
                sendNext();
            }
        });


    }

    /**
     * Writes status 4 (the same value sendTimeOutBroadcast writes), saves the message and
     * broadcasts it.
     */
    private void messageSendFail(DuduMessage message) {
        message.setMsgStatus(4);
        dbHandler.updateDuduMessage(message);
        sendProgressBroadcast(message);
    }

    /**
     * A path already starting with "http" counts as uploaded and succeeds at once with a null
     * thumbnail. After a real upload, the local file is renamed into the cache path for its URL,
     * so later lookups by URL find it locally. With no upload handler, the listener's onUploadFail
     * is called.
     */
    private void uploadFile(final String file, IFileHandler.CacheDir targetCacheDir, CommonCallback<String> ifSuccess,
                            FileUploadHandler.UploadResultListener listener) {
        if (file.startsWith("http")) {
            if (listener != null) {
                listener.onUploadSuccess(file, null);
            }
        } else {
            FileUploadHandler fileUploadHandler = CGSDKClientImpl.getInternalInstance().getFileUploadHandler();
            if (fileUploadHandler != null) {
                fileUploadHandler.uploadFile(file, false, new FileUploadHandler.UploadResultListenerAdapter() {
                    @Override
                    public void onUploadSuccess(String fileUrlOrig, String fileUrlThumb) {
                        String cacheFile = null;
                        // Cache dirs other than VIDEO, IMAGE and AUDIO leave cacheFile null, so
                        // the local file stays where it is.
                        if (targetCacheDir == IFileHandler.CacheDir.VIDEO) {
                            cacheFile = fileHandler.getLocalVideoFilePath(fileUrlOrig);
                        } else if (targetCacheDir == IFileHandler.CacheDir.IMAGE) {
                            cacheFile = imageUtils.getFrescoImageCacheFileName(fileUrlOrig);
                        } else if (targetCacheDir == IFileHandler.CacheDir.AUDIO) {
                            cacheFile = fileHandler.getLocalAudioFilePath(fileUrlOrig);
                        }
                        if (cacheFile != null) {
                            fileUtils.renameFile(file, cacheFile);
                        }
                        // The setter runs before the listener, so the next step in the chain
                        // already sees the remote URL on the message.
                        ifSuccess.callback(fileUrlOrig);
                        if (listener != null) {
                            listener.onUploadSuccess(fileUrlOrig, fileUrlThumb);
                        }
                    }

                    @Override
                    public void onUploadFail() {
                        if (listener != null) {
                            listener.onUploadFail();
                        }
                    }
                });
            } else if (listener != null) {
                listener.onUploadFail();
            }
        }
    }

    /**
     * Sets status -1 and the given progress on the message and broadcasts it; nothing is written
     * to the database here.
     */
    private void onUploadProgress(int progress, DuduMessage message){
        Utils.debug("onUploadProgress : "+progress + ", " +message.getMsgType());
        message.setProgress(progress);
        message.setMsgStatus(-1);
        sendProgressBroadcast(message);
    }

    /**
     * Messages in a conversation with the user's own uid get status 1 and are not sent. For a
     * local contact, status 1 is set, a status event is raised and success is broadcast. Any other
     * message goes to messageSendActions. In every case the message is saved afterwards.
     */
    private void sendVideoUrlMessage(DuduMessage message) {
        Utils.debug("UploadVideo: sendVideoUrlMessage");
        DuduContact contact = dbHandler.getDuduContact(message.getConversationId());
        if (message.getConversationId().equals(config.getUid())) {
            message.setMsgStatus(1);
        } else if (contact!=null&&contact.isLocal()){
            message.setMsgStatus(1);
            eventSender.sendMsgStatusChangeEvent(message.getMsgUUID(), message.getMsgId(), message);
            broadcastUploadVideoResult(message, true);
        } else {
            messageSendActions.sendMessage(message);
        }
        dbHandler.updateDuduMessage(message);
    }

    /**
     * sendTimeOutBroadcast also uses this broadcast with false for every message type, not only
     * for video.
     */
    private void broadcastUploadVideoResult(DuduMessage message, boolean result) {
        Utils.debug("UploadVideo: broadcastUploadVideoResult");
        Intent uploadStateIntent = new Intent("me.torrenor.open_video_upload_result");
        uploadStateIntent.putExtra("message", message);
        uploadStateIntent.putExtra("is_succ", result);
        LocalBroadcastManager.getInstance(this.context)
                .sendBroadcast(uploadStateIntent);
    }

    /**
     * For "picurl", the local original is copied to the image cache names derived from both the
     * thumbnail and full URLs, so later loads by URL find the file locally; the raw body is then
     * replaced with the two URLs. "audio_sm" only replaces the file URL, and any other type takes
     * the URL as its raw text. The message is saved before it is sent.
     */
    protected void sendUrlMessage(DuduMessage message, String fileUrl,String fileUrlThumb) {
        Utils.debugFormat("debug:fileSend upload file_url: %s thumbUrl: %s", fileUrl,fileUrlThumb);
        String fileType = message.getMsgType();
        if ("picurl".equals(fileType)) {

            ImageMsgBody imageMsgBodyOld = JsonProxy.fromJson(message.getMsgRaw(),ImageMsgBody.class);
            if(imageMsgBodyOld!=null){
                String pathOld = imageMsgBodyOld.getOriginUrl();
                String pathThumbNew = imageUtils.getFrescoImageCacheFileName(fileUrlThumb);
                String pathNew = imageUtils.getFrescoImageCacheFileName(fileUrl);
                fileUtils.copyFile(pathOld,pathThumbNew);
                fileUtils.copyFile(pathOld,pathNew);
            }
            ImageMsgBody imageMsgBody = new ImageMsgBody(fileUrl,fileUrlThumb);
            message.setMsgRaw(JsonProxy.toJson(imageMsgBody));
        } else if (TextUtils.equals("audio_sm", fileType)) {
            message.setFileUrl(fileUrl);
        }
        else {
            message.setMsgRaw(fileUrl);
        }
        dbHandler.updateDuduMessage(message);
        messageSendActions.sendMessage(message);
    }

    /**
     * Broadcasts the whole message, its status and progress included, to local receivers.
     */
    private void sendProgressBroadcast(DuduMessage message) {
        Intent uploadStateIntent = new Intent("me.torrenor.open_file_upload");
        uploadStateIntent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(uploadStateIntent);
    }

    /**
     * Gives up once the message is expired; sendNext runs before the timeout is reported.
     * Otherwise it blocks the calling callback thread for five seconds and restarts the whole send
     * for this message.
     */
    private void reUpload(DuduMessage message) {
        if (isMessageExpire(message.getSendTime())) {
            sendNext();
            sendTimeOutBroadcast(message);
        } else {
            Utils.sleep(5000L);
            doFileSend(message);
        }
    }

    private void sendTimeOutBroadcast(DuduMessage message) {
        message.setMsgStatus(4);
        dbHandler.updateDuduMessage(message);
        eventSender.sendMsgStatusChangeEvent(message.getMsgUUID(), message.getMsgId(), message);
        eventSender.conversationUpdate();
        broadcastUploadVideoResult(message, false);
    }

    /**
     * sendTime is in epoch milliseconds; the limit is 120000 ms. Example: a failure 119 s after
     * sending is retried, one at 120 s is not.
     */
    private boolean isMessageExpire(long sendTime) {
        return System.currentTimeMillis() - sendTime >= 120000L;
    }

    /**
     * Callers hold the fileUploadBlocks lock.
     */
    private FileBlockUploadMission getMissionByFile(String fileName){
        // Linear search by exact name; the first match wins, and there is one mission per name,
        // since addNewFileBlock reuses an existing one.
        for(int i=0;i<fileUploadBlocks.size();i++){
            FileBlockUploadMission listElement = fileUploadBlocks.get(i);
            if(listElement.fileName.equals(fileName)){
                return listElement;
            }
        }
        return null;
    }

    /**
     * State of one chunked file upload: pending blocks in arrival order, the server upload id, the
     * consecutive error count, whether it still runs, the total bytes added, the message waiting
     * on it, the highest block id seen and its mission id.
     */
    class FileBlockUploadMission{
        private String fileName;
        private List<FileBlock> blocks = new ArrayList<>();
        private String uploadId;
        private int errorTime = 0;
        private boolean running = true;
        private int missionSize = 0;
        private DuduMessage message;    //消息也绑定到一个新的任务中
        /**
         * Highest block id added so far, sent with the last block. It starts at 0, so negative ids
         * never change it.
         */
        private int blockId;
        private String missionId;

        public FileBlockUploadMission(String fileName){
            this.fileName = fileName;
            missionId = String.valueOf(MISSION_ID++);
        }

        /**
         * Besides the list lock its callers hold, this also locks on the mission. Example: ids 0,
         * 2, 1 leave blockId at 2, and missionSize grows by each block's length.
         */
        public synchronized FileBlock addBlock(byte[] data,boolean last,int id){
            FileBlock block = new FileBlock(id,data,last);
            blocks.add(block);
            missionSize+=data.length;
            if(id>blockId){
                blockId = id;
            }
            return block;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getUploadId() {
            return uploadId;
        }

        public void setUploadId(String uploadId) {
            this.uploadId = uploadId;
        }

        public List<FileBlock> getBlocks() {
            return blocks;
        }

        /**
         * Removes the block by identity, since FileBlock does not define equals.
         */
        public void blockOver(FileBlock fileBlock){
            blocks.remove(fileBlock);
        }
    }

    /**
     * One chunk: its id, its own copy of the bytes and whether it is the file's last block.
     */
    public class FileBlock {
        private boolean last = false;
        private byte[] data;
        private int id;

        public FileBlock(int id,byte[] data,boolean last){
            this.data = data;
            this.last = last;
            this.id = id;
        }

        public byte[] getData() {
            return data;
        }

        public int getId() {
            return id;
        }
    }

    @Override
    public synchronized void addMessage(DuduMessage message) {
        Utils.debug("debug:fileSend add " + message.getMsgRaw() + "  isSending " + isSending);
        CGSDKClientImpl.getInternalInstance().notifyMessageSendUploadStart(message);
        synchronized (fileUploadBlocks){
            String fileName = message.getFileUrl();
            if(fileName==null){
                return;
            }
            FileBlockUploadMission currUploadTask = getMissionByFile(fileName);
            // A mission that stopped after MAX_ERROR no longer counts as running, so the message
            // falls through to the normal upload path.
            if(currUploadTask!=null&&currUploadTask.running){
                Utils.debug("BlockUpload mission is block uploading");
                currUploadTask.message = message;
                return;
            }

            String fileUrl = fileUploaded.get(fileName);
            if(fileUrl!=null){
                Utils.debugFormat("BlockUpload mission1 uploaded %s size:%d",fileUrl,new File(fileName).length());
                message.setFileUrl(fileUrl);
            }
            fileName = message.getFile2Url();
            if(fileName!=null){
                fileUrl = fileUploaded.get(fileName);
                if(fileUrl!=null){
                    Utils.debugFormat("BlockUpload mission2 uploaded %s",fileUrl);
                    // The local image is copied to the cache name for its remote URL before the
                    // path is replaced, so the image stays available under the URL.
                    String src = fileName;
                    String dest = imageUtils.getFrescoImageCacheFileName(fileUrl);
                    renameSourceFile(src,dest);
                    message.setFile2Url(fileUrl);
                }
            }

            dbHandler.updateDuduMessage(message);
        }
        messagePool.addLast(message);
        if (!isSending) {
            isSending = true;
            doFileSend(messagePool.removeFirst());
        } else {
            Utils.debug("debug:fileSend pool " + messagePool.size());
        }
    }

    /**
     * Copies rather than renames, and any exception is logged and swallowed, so addMessage
     * continues.
     */
    private void renameSourceFile(String src,String dest){
        try {
            fileUtils.copyFile(src, dest);
        }catch (Exception e){
            Utils.debug("uploadImageAfterVideo image upload succ error : "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Shares this object's monitor with addMessage, so a message added at the same time is either
     * taken here or starts processing itself. The next message is dispatched while the monitor is
     * still held.
     */
    private synchronized void sendNext() {
        if (messagePool.size() > 0) {
            isSending = true;
            doFileSend(messagePool.removeFirst());
        } else {
            isSending = false;
        }
    }

}
