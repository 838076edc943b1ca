/*
 * Mutable description of a slide scene: a page, a total page count, group, contact and scene ids,
 * and a url. newInstance returns an empty object with the ints at 0 and the strings null. Every
 * setter returns this, so callers can build an instance in one chain, such as
 * newInstance().setPage(2).setTotalPage(5). Nothing checks page against totalPage.
 */
package me.torrenor.mobilecg.events;

public class SlideSceneInfo {

    int page;

    int totalPage;

    String groupId;
    String contactId;
    String sceneId;
    String url;

    public static SlideSceneInfo newInstance() {
        return new SlideSceneInfo();
    }

    public int getPage() {
        return page;
    }

    public SlideSceneInfo setPage(int page) {
        this.page = page;
        return this;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public SlideSceneInfo setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    public SlideSceneInfo setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public String getContactId() {
        return contactId;
    }

    public SlideSceneInfo setContactId(String contactId) {
        this.contactId = contactId;
        return this;
    }

    public String getSceneId() {
        return sceneId;
    }

    public SlideSceneInfo setSceneId(String sceneId) {
        this.sceneId = sceneId;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public SlideSceneInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null url prints as url='null'. For page
        // 2 of 5 the text begins SlideSceneInfo{page=2, totalPage=5,.
        return "SlideSceneInfo{" +
                "page=" + page +
                ", totalPage=" + totalPage +
                ", groupId='" + groupId + '\'' +
                ", contactId='" + contactId + '\'' +
                ", sceneId='" + sceneId + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
