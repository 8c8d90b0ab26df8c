package com.calrezo.model;

import java.util.List;

/**
 * 照片选择Model
 */
public class ImageBucket {
	/**
	 * Kept apart from imageList; nothing here keeps the two in step.
	 */
	public int count = 0; // 父相册的数量
	public String bucketName;  // 父相册的名字
	public List<ImageItem> imageList;   // 父相册的图片列表
}
