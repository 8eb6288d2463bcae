/*
 * Sorts arrays in place: int and String arrays in natural ascending order through Arrays.sort, and
 * File arrays by a bubble sort that puts the most recently modified file first.
 */
package com.bribetor.androidnma.activity.attach;

import java.io.File;
import java.util.Arrays;

/**
 * 文件列表排序
 * 
 *
 */
public class SortUtils {

	public static void sort(int[] array) {
		Arrays.sort(array);
	}

	public static void sort(String[] array) {
		Arrays.sort(array);
	}

	public static void sort(File[] fileArray) {
		// Each pass moves the newest remaining file down to position i; the strict comparison
		// leaves files with equal timestamps in their existing order.
		for (int i = 0; i < fileArray.length; i++) {
			// 依次对路径进行排序
			for (int j = fileArray.length - 1; j > i; j--) {
				// 比较上次修改日期，降序排列
				if (fileArray[j].lastModified() > fileArray[j - 1]
						.lastModified()) {
					// 交换数据
					File temp = fileArray[j];
					fileArray[j] = fileArray[j - 1];
					fileArray[j - 1] = temp;

				}
			}
		}
	}

}
