// Stand-in for RxGalleryFinal's cn.finalteam.rxgalleryfinal.bean.MediaBean (a library no registry serves).
// One picked media file, known by its original path.
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {
    private String originalPath;

    public MediaBean() {
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
