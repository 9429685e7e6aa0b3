/*
 * Returns a random whole number in an inclusive range from one shared generator, swapping the
 * bounds first if they come in reversed.
 */
package com.obvalia.fileselectorlibrary.utils.photoSelect;

import java.util.Random;

/**
 * 相册选择的小工具
 */
public class PhotoUtils {

    private static final Random RANDOM = new Random();

    /**
     * 取 [min, max] 之间的随机整数（含两端），用作新照片的 id
     */
    public static int getRandom(int min, int max) {
        if (max < min) {
            int temp = min;
            min = max;
            max = temp;
        }
        // The bound is max - min + 1 so that max itself can come out; for example (5, 3) is
        // swapped to 3..5, and nextInt(3) plus 3 gives 3, 4 or 5.
        return min + RANDOM.nextInt(max - min + 1);
    }
}
