/*
 * Orders hotels first by status and then by Hotel.nearly. sort(list) uses Collections.sort with
 * DistanceComparator. sort(list, I, J) is a recursive in-place quicksort over the inclusive range
 * I..J that moves hotels which are nearer than the pivot to its left.
 */
package com.selvavik.hotel.utility;

import com.selvavik.hotel.model.Hotel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class QuickSort
{
    public static class DistanceComparator implements Comparator<Hotel>
    {
        @Override
        public int compare(Hotel lhs, Hotel rhs)
        {
            int result = 0;
            // A higher status comes first. With equal status, the hotel that is nearer than the
            // other comes first. The result is 0 when nearly gives the same answer both ways.
            boolean nearly = lhs.nearly(rhs);
            if (lhs.getStatus() != rhs.getStatus()) {
                result = lhs.getStatus() > rhs.getStatus() ? -1 : 1;
            } else if (nearly != rhs.nearly(lhs)) {
                result = nearly ? -1 : 1;
            }
            return result;
        }

    }

    public static void sort(ArrayList<Hotel> arr, int I, int J)
    {
        if (I >= J)
        {
            return;
        }
        int next = 0;
        int first = I;
        int last = J;
        // The middle element is swapped to the front and becomes the pivot. For example, I=0 and
        // J=9 picks index 4.
        int middle = (first + last) / 2;
        exChange(arr, first, middle);

        middle = first;
        Hotel p = arr.get(first);

        next = first + 1;
        while (next <= last)
        {
            Hotel h1 = arr.get(next);
            //距离小就可以换位置
            if (h1.nearly(p))
            {
                ++middle;
                exChange(arr, middle, next);
            }
            ++next;
        }
        exChange(arr, first, middle);
        sort(arr, first, middle - 1);
        // 分界点超过100时不再排序右半部分
        if (middle > 100)
        {
            return;
        }
        sort(arr, middle + 1, last);
    }

    public static void sort(ArrayList<Hotel> arr)
    {
        Collections.sort(arr, new DistanceComparator());
    }

    public static void exChange(ArrayList<Hotel> arr, int K, int M)
    {
        if (K != M)
        {
            Hotel temp = arr.get(K);
            arr.set(K, arr.get(M));
            arr.set(M, temp);
        }
    }
}
