package com.ixvoro.lvyeyuan.message;

public class CkList_Stat_ZJL {
}
