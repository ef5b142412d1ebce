package com.ixvoro.lvyeyuan.message;

public class SkInfo {
}
