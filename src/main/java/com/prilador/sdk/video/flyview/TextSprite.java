package com.prilador.sdk.video.flyview;

/**
 * One flying line of NewsFlyView: its text and colour, and where it is as it moves (x, the row's
 * baseline y, its speed and its drawn length), set by the view.
 */
public class TextSprite {
    private final String icon;
    private final String text;
    private final int text_color;
    /**
     * x and the speed are floats so that speeds of less than a pixel still add up across frames; y
     * is in whole pixels.
     */
    private float x;
    private int y;
    private float speed_x;
    private int text_size;
    private int length;
    /**
     * The row has only a setter; its place on screen shows through y, the row's baseline.
     */
    private int which_row;
    /**
     * Starts false; its getter is isAdd() and its setter is setIsAdd.
     */
    private boolean isAdd;

    /**
     * Only icon, text and colour are fixed; position, speed, size and length stay 0 until the view
     * sets them.
     */
    public TextSprite(String icon, String text, int textColor) {
        this.icon = icon;
        this.text = text;
        this.text_color = textColor;
    }

    public String getText() {
        return text;
    }

    public int getText_color() {
        return text_color;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public float getSpeed_x() {
        return speed_x;
    }

    public void setSpeed_x(float speed_x) {
        this.speed_x = speed_x;
    }

    public int getText_size() {
        return text_size;
    }

    public void setText_size(int text_size) {
        this.text_size = text_size;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setWhich_row(int which_row) {
        this.which_row = which_row;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }
}
