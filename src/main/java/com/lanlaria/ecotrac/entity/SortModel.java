package com.lanlaria.ecotrac.entity;

public class SortModel {
    public String id; // 品牌id
    public String branchName;// 页面显示的品牌
    public String branchIcon;// 品牌图标
    /**
     * PinyinComparator calls equals on this, so it must not be null when sorting.
     */
    public String letters; // A-Z 字母
    public boolean isAlvaLin = true;// 是否 是品牌 或者 是联盟大字母
}
