package com.lanlaria.ecotrac.entity;

import java.util.List;

//NFC 品牌 列表
public class NfcBranchModel {

    /**
     * A list of SortModel entries, which PinyinComparator orders by their letters field.
     */
    public List<SortModel> data;
}
