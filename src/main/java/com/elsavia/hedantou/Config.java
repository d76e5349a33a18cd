/*
 * Static table that drives three tabs. Each tab has a title, a PageType and a list of CategoryItem
 * entries, each holding a category name, its numeric id and an optional drawable. The lists are
 * filled once in the static initializer when the class loads. The fields are public and mutable,
 * so any later change is seen everywhere.
 */
package com.elsavia.hedantou;

import com.valdavel.hedantou.R;

import java.util.ArrayList;

/**
 * 应用配置文档
 *
 */
public class Config {

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String DATABASE_AUTHORITY = "com.valdavel.hedantou.db";
    public static final String RECOMMEND_URL = "http://reader.vendor-one.example/top-app/list/WVVFRFU1NA_D_D";


    public enum PageType {
        List,
        Tab,
        ContentList
    }

    /**
     * Tab1, Tab2 and Tab3 below pair by number with these lists and with Tab1Type to Tab3Type.
     */
    public static ArrayList<CategoryItem> mTab1List = new ArrayList<CategoryItem>();
    public static ArrayList<CategoryItem> mTab2List = new ArrayList<CategoryItem>();
    public static ArrayList<CategoryItem> mTab3List = new ArrayList<CategoryItem>();

    static {
        mTab1List.add(new CategoryItem("腹肌人鱼线", 51, R.drawable.toolbar_1));
        mTab1List.add(new CategoryItem("强壮胸肌", 52, R.drawable.toolbar_1));
        mTab1List.add(new CategoryItem("背部肌肉", 53, R.drawable.toolbar_1));
        mTab1List.add(new CategoryItem("肩部训练", 84, R.drawable.toolbar_1));
        mTab1List.add(new CategoryItem("手臂肌肉", 85, R.drawable.toolbar_1));

        // Built with the two-argument constructor, so mDrawableId stays 0, the int default.
        mTab2List.add(new CategoryItem("资讯", 54));
        mTab3List.add(new CategoryItem("图集", 102));

    }

    public static class CategoryItem {

        public String mCategoryName;

        public int mCategoryId;

        public int mDrawableId;

        public CategoryItem(String mCategoryName, int mCategoryId) {
            this.mCategoryName = mCategoryName;
            this.mCategoryId = mCategoryId;
        }

        public CategoryItem(String mCategoryName, int mCategoryId, int mDrawableId) {
            this.mCategoryName = mCategoryName;
            this.mCategoryId = mCategoryId;
            this.mDrawableId = mDrawableId;
        }
    }

    public static String Tab1 = "视频";
    public static String Tab2 = "资讯";
    public static String Tab3 = "图集";

    public static PageType Tab1Type = PageType.List;
    public static PageType Tab2Type = PageType.ContentList;
    public static PageType Tab3Type = PageType.ContentList;

}
