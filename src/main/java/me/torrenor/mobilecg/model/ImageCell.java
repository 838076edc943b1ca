package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.constant.ImageCellType;

/**
 * 相册图片类型的类
 */
@KeepAll
public class ImageCell implements Cloneable {

	private String path;
	private String thumbs;
	private String thumbIds;
	private ImageCellType type;
	private boolean isSeleted;
	private int order;
	private long id;
	private long modify;
	private int count;

	/**
	 * 构造方法
	 * 
	 * @param path
	 *            路径
	 * @param thumbs
	 *            缩略图
	 * @param thumbIds
	 *            缩略图ID
	 * @param type
	 *            图片所属文件夹的类型
	 * @param isSeleted
	 *            是否被选中
	 * @param order
	 *            图片的次序
	 * @param id
	 *            图片ID
	 * @param modify
	 *            修改时间
	 * @param count
	 *            数量
	 */
	public ImageCell(String path, String thumbs, String thumbIds,
			ImageCellType type, boolean isSeleted, int order, long id,
			long modify ,int count) {
		super();
		this.path = path;
		this.type = type;
		this.isSeleted = isSeleted;
		this.thumbs = thumbs;
		this.thumbIds = thumbIds;
		this.order = order;
		this.id = id;
		this.modify = modify;
		this.count = count;
	}
	
	/**
	 * 获取图片路径
	 * @return
	 */
	public String getPath() {
		return path;
	}

	/**
	 * 设置图片路径
	 * @param path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 获取缩略图
	 * @return
	 */
	public String getThumbs() {
		return thumbs;
	}

	/**
	 * 设置缩略图
	 * @param thumbs
	 */
	public void setThumbs(String thumbs) {
		this.thumbs = thumbs;
	}

	/**
	 * 获取图片所属文件夹的类型
	 * @return
	 */
	public ImageCellType getType() {
		return type;
	}

	/**
	 * 设置图片所属文件夹的类型
	 * @param type
	 */
	public void setType(ImageCellType type) {
		this.type = type;
	}

	/**
	 * 是否已经被选中
	 * @return
	 */
	public boolean isSeleted() {
		return isSeleted;
	}

	/**
	 * 设置是否被选中
	 * @param isSeleted
	 */
	public void setSeleted(boolean isSeleted) {
		this.isSeleted = isSeleted;
	}

	/**
	 * 图片的次序
	 * @return
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * 设置图片的次序
	 * @param order
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * 设置图片ID
	 * @param id
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * 获取图片ID
	 * @return
	 */
	public long getId() {
		return id;
	}

	/**
	 * 获取缩略图ID
	 * @return
	 */
	public String getThumbIds() {
		return thumbIds;
	}

	/**
	 * 设置缩略图ID
	 * @param thumbIds
	 */
	public void setThumbIds(String thumbIds) {
		this.thumbIds = thumbIds;
	}

	/**
	 * 设置修改时间
	 * @param modify
	 */
	public void setModify(long modify) {
		this.modify = modify;
	}

	/**
	 * 获取修改时间
	 * @return
	 */
	public long getModify() {
		return modify;
	}

	/**
	 * 设置数量
	 * @param count
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * 图片的数量
	 * @return
	 */
	public int getCount() {
		return count;
	}

	@Override
	public String toString() {
		return "ImageCell [path=" + path + ", thumbs=" + thumbs + ", thumbIds="
				+ thumbIds + ", type=" + type + ", isSeleted=" + isSeleted
				+ ", order=" + order + ", id=" + id + ", modify=" + modify
				+ ", count=" + count + "]";
	}

	/**
	 * Shallow copy; type is an enum and the rest are strings or primitives, so nothing mutable is
	 * shared.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
}
