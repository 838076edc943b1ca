/*
 * Keeps the ordered list of slide pages for the current scene and uploads their files in the
 * background, up to one page past the page being viewed. Pages arrive as URL arrays or one
 * resource at a time, each carrying its page index and the total page count. Fetching a page makes
 * it the current page and starts a chain of uploads. Separately, when a call is living, it creates
 * a scene for the call room on a background thread, then stores the result in CallState and sends
 * an event on the UI thread. One instance is shared, and newInstance_ runs init to wire its
 * helpers.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.actions.DuduMessageActions;
import me.torrenor.mobilecg.actions.SceneActions;
import me.torrenor.mobilecg.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobilecg.actions.interfaces.ISceneActions;
import me.torrenor.mobilecg.bean.SlideSceneResource;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.handler.interfaces.IPaintHandler;
import me.torrenor.mobilecg.handler.interfaces.ISlideSceneHandler;
import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;

public class SlideSceneHandler implements ISlideSceneHandler {
    private SlideSceneHandler(Context context){
        this.context = context.getApplicationContext();
    }

    Context context;

    public static SlideSceneHandler getInstance_(Context context) {
        return instance_ == null ? newInstance_(context) : instance_;
    }

    /**
     * getInstance_ takes this lock only while no instance exists yet; creation also wires the
     * paint, scene and message helpers through init.
     */
    public static synchronized SlideSceneHandler newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new SlideSceneHandler(context.getApplicationContext());
            instance_.init();
        }
        return instance_;
    }

    private static SlideSceneHandler instance_;
    private String sceneId;
    IPaintHandler paintHandler;
    ISceneActions sceneActions;
    IDuduMessageActions duduMessageAction;

    void init() {
        // The message actions receive this handler as well as the context.
        duduMessageAction = DuduMessageActions.getInstance_(context, this);
        paintHandler = PaintHandler.getInstance_(context);
        sceneActions = SceneActions.getInstance_(context);
    }

    @Override
    public synchronized void setSceneId(String sceneId) {
        this.sceneId = sceneId;
        // Pages already in the list take on the new scene id, so later uploads carry it.
        for (SlideSceneResource sr : resources) {
            if (sr != null) {
                sr.setSceneId(sceneId);
            }
        }

    }

    @Override
    public String getSceneId() {
        return sceneId;
    }

    /**
     * Index of the page last fetched through getOneResourceByPage; the upload chain uses it to
     * decide how far ahead to run.
     */
    private int pageNumber = 0;
    private List<SlideSceneResource> resources = new ArrayList<>();

    @Override
    public synchronized void addSlideImages(String[] urls) {
        if (urls == null || urls.length == 0) {
            return;
        }

        int oldPageTotal = resources.size();
        // Page numbers continue from the existing list. With 3 pages and 2 new URLs, the new pages
        // get numbers 3 and 4 with a total of 5, and older pages keep their stored total until
        // uploadFile_ refreshes it.
        int pageTotal = oldPageTotal + urls.length;

        for (int i = 0; i < urls.length; i++) {
            SlideSceneResource resource = new SlideSceneResource(urls[i], null, sceneId, oldPageTotal + i, pageTotal, false);
            this.resources.add(resource);
        }

        if (resources.size() > 0) {
            // The upload chain starts at page 0, not at the first newly added page.
            uploadFile(resources.get(0));
        }
    }

    @Override
    public synchronized void addMoreSlideImages(String[] urls) {
        if (urls == null || urls.length == 0) {
            return;
        }

        int oldPageTotal = resources.size();
        int pageTotal = oldPageTotal + urls.length;


        List<SlideSceneResource> tempResources = new ArrayList<>();

        for (int i = 0; i < urls.length; i++) {
            SlideSceneResource resource = new SlideSceneResource(urls[i], null, sceneId,  oldPageTotal + i, pageTotal, false);
            tempResources.add(resource);
        }

        resources.addAll(tempResources);

        // Unlike addSlideImages, the chain starts at the first newly added page.
        if (tempResources.size() > 0) {
            uploadFile(tempResources.get(0));
        }

    }

    @Override
    public synchronized SlideSceneResource getCurrentPageSlidImage() {
        SlideSceneResource rlt = null;
        if (pageNumber >= 0 && pageNumber < resources.size()) {
            rlt = resources.get(pageNumber);
            // Each read of the current page restarts the upload chain from it; uploadFile_ skips
            // resources that are already ready.
            uploadFile(rlt);
        }
        return rlt;
    }

    @Override
    public int getResourcesSize() {
        return resources.size();
    }

    @Override
    public synchronized boolean addOneResource(final SlideSceneResource resource) {
        boolean rlt = false;

        // A resource equal to one already in the list is ignored, and false is returned.
        if (!resources.contains(resource)) {
            final int pageTotal = resource.getTotalPageNumber();
            // When the incoming total matches the list size, the page is replaced in place, and
            // its drawings are cleared first if the URL changed. Here the page number must lie
            // within the list, or get and set throw.
            if (pageTotal == resources.size()) {
                SlideSceneResource old = resources.get(resource.getPageNumber());
                if (old != null && !old.getUrl().equals(resource.getUrl())) {
                    Utils.debug("addOneResourceClear");
                    paintHandler.clearLine(resource.getPageNumber());
                }
                resources.set(resource.getPageNumber(), resource);
                rlt = true;
            } else {
                //重新拼接List
                List<SlideSceneResource> tempList = new ArrayList<>();
                // Otherwise the list is rebuilt to the incoming total. For example, with 3 pages
                // and a resource for page 4 of 5, slots 0–2 keep their pages, slot 3 is null and
                // slot 4 holds the new resource. A smaller total drops the trailing pages.
                for (int i = 0; i < pageTotal; i++) {
                    if (i == resource.getPageNumber()) {
                        tempList.add(resource);
                    } else {
                        tempList.add(getOneResource(i));
                    }
                }
                // The list is cleared only after tempList is built, because getOneResource reads
                // the old entries.
                resources.clear();
                resources.addAll(tempList);
                Utils.debugFormat("addOneResource : %s, %s",resources.size(), resource.toString());
                rlt = true;
            }

        }

        return rlt;
    }

    @Override
    public SlideSceneResource getOneResourceByPage(int pageNumber) {
        SlideSceneResource rlt = null;

        rlt = getOneResource(pageNumber);

        // A page that is found becomes the current page and starts the upload chain. An index
        // outside the list returns null and leaves the current page unchanged.
        if (rlt != null) {
            this.pageNumber = pageNumber;
            uploadFile(rlt);
        } else {
            rlt = null;
        }

        return rlt;
    }

    /**
     * Returns null for any index outside the list, including negative ones, so callers need no
     * bounds check.
     */
    private synchronized SlideSceneResource getOneResource(int pageNumber) {
        if (pageNumber < resources.size() && pageNumber >= 0)
            return resources.get(pageNumber);
        else
            return null;
    }

    @Override
    public synchronized void clearAllImages() {
        pageNumber = 0;
        resources.clear();
        // Drops all drawing data as well as the page list, and the current page returns to 0.
        paintHandler.clearAllPaintDatas();
    }

    /**
     * Each step of the chain is posted to the calculation pool, so it runs off the caller's
     * thread, after any lock the caller holds has been released.
     */
    void uploadFile(final SlideSceneResource resource) {
        BackgroundExecutor.execute(() -> uploadFile_(resource), BackgroundExecutor.ThreadType.CALCULATION);
    }

    void uploadFile_(SlideSceneResource resource){
        if (resource != null) {
            // Before uploading, the resource's total is set to the current list size, which brings
            // pages created with an older total up to date.
            resource.setTotalPageNumber(resources.size());
            if (!resource.isResourceReady()) {
                resource.uploadFile();
            }
            // Moves on to the next page whether or not this page needed an upload.
            uploadNextFile(resource.getPageNumber() + 1);
        }
    }

    void uploadNextFile(final int pageNumber){
        BackgroundExecutor.execute(() -> uploadNextFile_(pageNumber), BackgroundExecutor.ThreadType.CALCULATION);
    }

    void uploadNextFile_(int pageNumber){
        // Ends the chain once it is more than one page past the current page. With current page 2,
        // page 3 is uploaded and the chain stops at 4. A chain started at page 0 while the current
        // page is 5 walks through pages 0 to 6. An index past the list yields null, which also
        // ends it.
        if (pageNumber - this.pageNumber > 1) {
            return;
        }
        SlideSceneResource nextResource = getOneResource(pageNumber);
        uploadFile(nextResource);
    }

    @Override
    public void createScene() {
        createSceneOnBackground();
    }

    private void createSceneOnBackground() {
        BackgroundExecutor.execute(() -> createSceneOnBackground_(), BackgroundExecutor.ThreadType.CALCULATION);
    }

    void createSceneOnBackground_() {
        VideoSceneInfo videoSceneInfo = null;
        Utils.debugFormat("CallSceneDebug createSceneOnBackground roomId %s", CallState.getInstance().getRoomId());
        String roomId = CallState.getInstance().getRoomId();
        // A scene is requested only when the room id is non-empty and the call is in the Living
        // status; otherwise null is passed on and nothing further happens.
        if (!TextUtils.isEmpty(roomId) && isLiving()) {
            videoSceneInfo = sceneActions.createNewScene(CallService.getInstance().getSceneRegion(), roomId, null,1);
        }
        processCreateSceneResult(videoSceneInfo);
    }

    protected void processCreateSceneResult(final VideoSceneInfo givenVideoSceneInfo){
        UiThreadExecutor.runTask(()->processCreateSceneResult_(givenVideoSceneInfo));
    }

    protected void processCreateSceneResult_(final VideoSceneInfo givenVideoSceneInfo) {
        Utils.debug("CallSceneDebug processCreateSceneResult");
        VideoSceneInfo videoSceneInfo = givenVideoSceneInfo;

        // Success means a non-null result whose result code is not 4522. Only then is the scene
        // stored in CallState, "-1" added as an activity result and the success event sent; any
        // other result is dropped without notice.
        if (videoSceneInfo != null && videoSceneInfo.getResultCode() != 4522) {
            doCreateSceneSuccess(videoSceneInfo);
            Utils.debug("CallSceneDebug processCreateSceneResult get videoSceneInfo " + videoSceneInfo);
            CallState.getInstance().addActivityResult("-1");
            EventSender.getInstance_().sendSceneCreateSuccessEvent();
        }
    }

    private void doCreateSceneSuccess(VideoSceneInfo videoSceneInfo) {
        CallState.getInstance().setVideoSceneInfo(videoSceneInfo);
    }

    private boolean isLiving(){
        return CallState.getInstance().isStatus(CallState.Status.Living);
    }

}
