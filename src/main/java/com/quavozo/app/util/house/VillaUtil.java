/*
 * Maps integer codes to villa labels for house type, facilities and total floor count. It also
 * offers a list of floor labels for selection and a reverse lookup from a floor label to its code.
 */
package com.quavozo.app.util.house;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class VillaUtil {
    //别墅搜索房屋类型
    public static final TreeMap<Integer, String> VILLA_FEATURE = new TreeMap<>();
    static {
        VILLA_FEATURE.put(1, "独栋");
        VILLA_FEATURE.put(2, "双拼");
        VILLA_FEATURE.put(3, "联排");
        VILLA_FEATURE.put(4, "叠加");
    }

    //房屋特色，配套设施
    public static final TreeMap<Integer, String> VILLA_FACILITIES = new TreeMap<>();
    static {
        VILLA_FACILITIES.put(10, "车库");
        VILLA_FACILITIES.put(11, "露台");
        VILLA_FACILITIES.put(12, "阁楼");
        VILLA_FACILITIES.put(13, "游泳池");
        VILLA_FACILITIES.put(14, "阳光房");
        // Key 9 sorts first, so 车位 is iterated before 车库(10).
        VILLA_FACILITIES.put(9, "车位");
    }

    //别墅最大楼层
    public static final TreeMap<Integer, String> VILLA_ALL_FLOAR = new TreeMap<>();
    static {
        VILLA_ALL_FLOAR.put(1, "共1层");
        VILLA_ALL_FLOAR.put(2, "共2层");
        VILLA_ALL_FLOAR.put(3, "共3层");
        VILLA_ALL_FLOAR.put(4, "共4层");
    }

    /**
     * Index i of the list holds the label for key i+1, for example index 0 holds 共1层.
     */
    public static ArrayList<String> getVillaFloarList() {
        return new ArrayList<>(VILLA_ALL_FLOAR.values());
    }

    /**
     * 获取别墅楼层 key值
     */
    public static int getVillaFloarKey(String value) {
        // Returns -1 when no floor label equals value, including for a null value.
        int key = -1;
        for (Map.Entry<Integer, String> typeEntry : VILLA_ALL_FLOAR.entrySet()) {
            if (typeEntry.getValue().equals(value)) {
                key = typeEntry.getKey();
                break;
            }
        }
        return key;
    }
}
