/*
 * Serializable record of one selectable image: its ID, thumbnail path, original path, and a
 * selection flag that starts false.
 */
package com.calrezo.model;

import java.io.Serializable;

/**
 * 照片选择的图片Model
 * 
 */
@SuppressWarnings("serial")
public class ImageItem implements Serializable {
	public String imageId; // 图片的Id
	public String thumbnailPath; // 压缩后的图片的路径
	public String imagePath; // 图片的原路径
	public boolean isSelected = false;
}
