package com.ixvoro.lvyeyuan.message;

public class CkInfo {
}
