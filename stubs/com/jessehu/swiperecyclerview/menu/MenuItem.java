// Stand-in for the swipe list library com.jessehu.swiperecyclerview (not served): one button of a
// row's swipe menu.
package com.jessehu.swiperecyclerview.menu;

public class MenuItem {
    private String title;
    private int width;
    private int textColor;
    private int bgColor;
    private int textSize;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public int getBgColor() { return bgColor; }
    public void setBgColor(int bgColor) { this.bgColor = bgColor; }
    public int getTextSize() { return textSize; }
    public void setTextSize(int textSize) { this.textSize = textSize; }
}
