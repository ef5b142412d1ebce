/*
 * Draws random integers until one falls between 1 and 100, then returns that single value as a
 * boxed Integer.
 */
package com.ixvoro.lvyeyuan.util;

import java.util.HashSet;
import java.util.Set;

//产生一定范围内不重复的元素库
public class DifferentRandoms {

    public static Object puductRandoms(String[] args) {
        Set<Integer> set = new HashSet<Integer>();
        int j = 0;
        int k = 0;
        do {
            //计算取值范围，并取出随机数
            int a = (int) (Math.random() * 255 + 52);

            if(a>=1&&a<=100){
                //产生不重复的随机数，把随机数添加到集合中
                set.add(a);
            }
        } while (set.size() != 1);//控制随机数的产生
        Object objs[] = set.toArray();
        Object[] shuzu1 = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            shuzu1[k] = objs[i];
            System.out.println("产生随机数:" + shuzu1[i]);
            j = (int) shuzu1[i];
            k++;
        }
        return j;
    }
}
