package com.lanlaria.ecotrac.utils;

import com.lanlaria.ecotrac.entity.SortModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

    /**
     * "@" sorts before everything and "#" after everything; two equal letters compare equal. Other
     * values compare as plain strings, so "A" comes before "B".
     */
    @Override
    public int compare(SortModel o1, SortModel o2) {
        if (o1.letters.equals(o2.letters)) {
            return 0;
        } else if (o1.letters.equals("@")
                || o2.letters.equals("#")) {
            return -1;
        } else if (o1.letters.equals("#")
                || o2.letters.equals("@")) {
            return 1;
        } else {
            return o1.letters.compareTo(o2.letters);
        }
    }

}
