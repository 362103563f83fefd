/*
 * Describes an ID-photo product: print size in millimetres, the pixel size derived from it at 300
 * DPI, file-size and format notes, and the backgrounds offered. Static lists group drawable
 * resource ids into background sets and clothing sets, and three preset instances are built from
 * them through the five-argument constructor. Several values are stored twice under two names,
 * such as name and product_name or fileSizeNote and file_size, so code reading either field gets
 * the same text.
 */
package com.my.photo;

import com.my.app.R;

import java.util.ArrayList;

public class Photo {

	/**
	 * 背景图
	 */
	public ArrayList<Integer> bgIcons;
	public String name;

	/**
	 * Neither constructor sets these three URLs; they stay null until assigned from outside.
	 */
	public String originalUrl;
	public String finalUrl;
	public String imageurl;
	
	/**
	 * Not set by either constructor; starts at 0.
	 */
	public int backGround;

	/**
	 * 宽高（单位：毫米）
	 */
	public int printW, printH;

	public String product_name;

	public String printing_size;

	public String resolution;
	public String file_size;
	public String fileSizeNote;
	/**
	 * Not set by either constructor, unlike the text note fileSizeNote.
	 */
	public float fileSize;
	public String file_format;
	public String pixel_size;
	public int pxW, pxH;
	public int dpi;

	//	各个背景
	public static ArrayList<Integer> BGS_G = new ArrayList<Integer>();
	static {
		BGS_G.add(R.drawable.p_drawable_bg_g1);
		BGS_G.add(R.drawable.p_drawable_bg_g2);
		BGS_G.add(R.drawable.p_drawable_bg_g3);
		BGS_G.add(R.drawable.p_drawable_bg_g4);
		BGS_G.add(R.drawable.p_drawable_bg_g5);
		BGS_G.add(R.drawable.p_drawable_bg_g6);
	}
	public static ArrayList<Integer> BGS_C = new ArrayList<Integer>();
	static {
		BGS_C.add(R.drawable.p_drawable_bg_c1);
		BGS_C.add(R.drawable.p_drawable_bg_c2);
		BGS_C.add(R.drawable.p_drawable_bg_c3);
		BGS_C.add(R.drawable.p_drawable_bg_c4);
		BGS_C.add(R.drawable.p_drawable_bg_c5);
		BGS_C.add(R.drawable.p_drawable_bg_c6);
	}
	public static ArrayList<Integer> BGS_ALL = new ArrayList<Integer>();
	static {
		// Six background colours; the smaller sets below reuse some of these same resource ids.
		BGS_ALL.add(R.drawable.p_drawable_bg_blue);
		BGS_ALL.add(R.drawable.p_drawable_bg_red);
		BGS_ALL.add(R.drawable.p_drawable_bg_white);
		BGS_ALL.add(R.drawable.p_drawable_bg_darkred);
		BGS_ALL.add(R.drawable.p_drawable_bg_darkblue);
		BGS_ALL.add(R.drawable.p_drawable_bg_blue2);
	}
	public static ArrayList<Integer> BGS_RBW = new ArrayList<Integer>();
	static {
		BGS_RBW.add(R.drawable.p_drawable_bg_red);
		BGS_RBW.add(R.drawable.p_drawable_bg_blue);
		BGS_RBW.add(R.drawable.p_drawable_bg_white);
	}
	public static ArrayList<Integer> BGS_RBWB2 = new ArrayList<Integer>();
	static {
		BGS_RBWB2.add(R.drawable.p_drawable_bg_red);
		BGS_RBWB2.add(R.drawable.p_drawable_bg_blue);
		BGS_RBWB2.add(R.drawable.p_drawable_bg_white);
		BGS_RBWB2.add(R.drawable.p_drawable_bg_blue2);
	}
	public static ArrayList<Integer> BGS_B = new ArrayList<Integer>();
	static {
		BGS_B.add(R.drawable.p_drawable_bg_blue);
	}
	public static ArrayList<Integer> BGS_B2 = new ArrayList<Integer>();
	static {
		BGS_B2.add(R.drawable.p_drawable_bg_blue2);
	}
	public static ArrayList<Integer> BGS_RB = new ArrayList<Integer>();
	static {
		BGS_RB.add(R.drawable.p_drawable_bg_red);
		BGS_RB.add(R.drawable.p_drawable_bg_blue);
	}
	public static ArrayList<Integer> BGS_BW = new ArrayList<Integer>();
	static {
		BGS_BW.add(R.drawable.p_drawable_bg_blue);
		BGS_BW.add(R.drawable.p_drawable_bg_white);
	}
	public static ArrayList<Integer> BGS_W = new ArrayList<Integer>();
	static {
		BGS_W.add(R.drawable.p_drawable_bg_white);
	}
	
	public static ArrayList<Integer> YFS_MAN = new ArrayList<Integer>();
	static {
		// The man, woman and child clothing sets hold 11, 8 and 7 resource ids.
		YFS_MAN.add(R.drawable.p_image_clothes_man1);
		YFS_MAN.add(R.drawable.p_image_clothes_man2);
		YFS_MAN.add(R.drawable.p_image_clothes_man3);
		YFS_MAN.add(R.drawable.p_image_clothes_man4);
		YFS_MAN.add(R.drawable.p_image_clothes_man5);
		YFS_MAN.add(R.drawable.p_image_clothes_man6);
		YFS_MAN.add(R.drawable.p_image_clothes_man7);
		YFS_MAN.add(R.drawable.p_image_clothes_man8);
		YFS_MAN.add(R.drawable.p_image_clothes_man9);
		YFS_MAN.add(R.drawable.p_image_clothes_man10);
		YFS_MAN.add(R.drawable.p_image_clothes_man11);
	}
	
	public static ArrayList<Integer> YFS_WOMAN = new ArrayList<Integer>();
	static {
		YFS_WOMAN.add(R.drawable.p_image_clothes_woman1);
		YFS_WOMAN.add(R.drawable.p_image_clothes_woman2);
		YFS_WOMAN.add(R.drawable.p_image_clothes_woman3);
		YFS_WOMAN.add(R.drawable.p_image_clothes_woman4);
		YFS_WOMAN.add(R.drawable.p_image_clothes_woman5);
		YFS_WOMAN.add(R.drawable.p_image_clothes_woman6);
		YFS_WOMAN.add(R.drawable.p_image_clothes_woman7);
		YFS_WOMAN.add(R.drawable.p_image_clothes_woman8);
	}
	
	public static ArrayList<Integer> YFS_CHILD = new ArrayList<Integer>();
	static {
		YFS_CHILD.add(R.drawable.p_image_clothes_child1);
		YFS_CHILD.add(R.drawable.p_image_clothes_child2);
		YFS_CHILD.add(R.drawable.p_image_clothes_child3);
		YFS_CHILD.add(R.drawable.p_image_clothes_child4);
		YFS_CHILD.add(R.drawable.p_image_clothes_child5);
		YFS_CHILD.add(R.drawable.p_image_clothes_child6);
		YFS_CHILD.add(R.drawable.p_image_clothes_child7);
	}

	/**
	 * All three presets hold the same BGS_ALL list object rather than copies, so a change made
	 * through one preset's bgIcons shows in the others and in BGS_ALL.
	 */
	public static Photo PHOTO_1 = new Photo("一寸照", 25, 35, "150~300kb", Photo.BGS_ALL);
	public static Photo PHOTO_2 = new Photo("二寸照", 35, 49, "无要求", Photo.BGS_ALL);
	public static Photo PHOTO_JL = new Photo("简历照", 25, 35, "无要求", Photo.BGS_ALL);
	
	public Photo() {

	}

	public Photo(String name, int printW, int printH, String fileSizeNote, ArrayList<Integer> bgIcons) {
		this.name = name;
		this.product_name = name;
		this.printW = printW;
		this.printH = printH;
		// For 25 and 35 this gives the text "25×35mm".
		this.printing_size = printW + "×" + printH + "mm";
		// 毫米换算为约300dpi下的像素
		this.pxW = printW * 354 / 30;
		this.pxH = printH * 472 / 40;
		this.pixel_size = pxW + "×" + pxH + "px";
		this.fileSizeNote = fileSizeNote;
		this.file_size = fileSizeNote;
		// Format and DPI are fixed for every instance made here, whatever arguments are passed.
		this.file_format = "JPG";
		this.bgIcons = bgIcons;
		this.dpi = 300;
		this.resolution = dpi + "DPI";
	}

}
