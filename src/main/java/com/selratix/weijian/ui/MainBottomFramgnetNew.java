package com.selratix.weijian.ui;

/**
 * Empty class with no members.
 */
public class MainBottomFramgnetNew {
}
