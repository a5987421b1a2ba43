/*
 * Keeps a width and height set at construction, each replaceable through its setter.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

class AdfurikunViewHolder {

    private int width;
    private int height;

    AdfurikunViewHolder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void setWidth(int width) {
        this.width = width;
    }

    void setHeight(int height) {
        this.height = height;
    }
}
