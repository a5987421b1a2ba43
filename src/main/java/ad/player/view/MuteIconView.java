/*
 * Draws the mute toggle as an icon that shows one of two bitmaps decoded from embedded strings.
 * init sizes both bitmaps and places the view in the top-left of a FrameLayout with fixed margins.
 * setMuted swaps the shown bitmap and records the flag that isMuted returns, which
 * MuteClickListener reads to toggle. recycle drops both bitmaps.
 */
package ad.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import ad.player.util.DisplayUtils;

class MuteIconView extends ImageView {
    private Bitmap mutedBitmap;
    private Bitmap unmutedBitmap;

    /**
     * Starts false to match the unmuted bitmap that init shows first.
     */
    private boolean muted = false;

    public MuteIconView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The casts to int drop any fractional pixels from the dp conversions, so each size is rounded
     * down.
     */
    private void init(Context context) {
        int iconLayoutHeight = (int) DisplayUtils.dpToPx(context, 10);
        int iconLayoutWidth = (int) DisplayUtils.dpToPx(context, 20);
        int marginStart = (int) DisplayUtils.dpToPx(context, 10);
        int marginTop = (int) DisplayUtils.dpToPx(context, 15);

        String mutedBase64 = "iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAEn0lEQVR4AV2Uc3AkWxSH79q2bdu2bduM0ZMOJy/mxMnaG07MP7JZTNaKs7ZRb95kZn7v3K5KL07V1xdV97s8zX6P7Ozs6gTj/Pz5s83nzz82fPz83fv9xy/n3r//dO7jx69eX7/+WPv27Y9WBCPkMZXIFQDVCVZY+Kr5uw+f/Z49f/312bOXeFxQhDt370nw+rPnL/H8xZvPb99/9iwvL29MyGM5/CN3PH/+eiSJXpWUPsHly9EIDgnWq4JUupCQEF1QUJBOpQrkdX10dAzKy5+R/NXTFy/eDiJkh7zk0tJnI0pKyv/NyMiCu7ub1sfHx0ASo6+vD+zs7ODm5obAwECoVCqjt5eXwcrKQpuWlo6i4tJvBQVlAwkurcY/7N69e00KCoufJyenwF60+8/H2xv/uLpi39492LljOy6cPw8fH28Igi0cHOxhamKCSxcvwszMRBsXF4+CguKShw8f1icY458HDx575uVdw9bNm7Q7d+zAhnXrsHTxYgQGBKCsrAw8NBoNlixaKIn5ZLm5uUhLS8OiBfO0Gs1NPHpU5EgwdutWcYvc3LyPgiDAy9PTcOb0aURERIAmwu+Rn68BPQTagYiioiLY24u4e/cudu/aqXd3c8f16/mv8/NLG9F2H66Ii0vAoYMH9Fqt1oi/Qq/Xg0d6ejroTPmkSE5OxqmTJ5GakoLQkBDjkkULDJmZ2bhz5/58lnfthjI0NAzmZma6ysEGg0HCaDQSBvBIIYmfn6+0Kn5BKSQ7deoUoqOj0a9n1wr+KvLybgh0yzlRfMmHDx3UVVRUgAcXUchyHjk5ORg9cgTu378PTw8PpKamIiI8HGq1Go0Z00VFRSEzK0fF6OojnZ2c+ZZ1FPI2ufR3YVZWFkaNGC4JPdzdpRXys46Pj+NnS+8zlI4iPZCp1SlOrkpX7N+3V4e/gmSyMCEhAWFhodJte9AKefvs2TM4TdsmYUUYHZtanWTNYmISFqtUwZgyfpzhypUrxtLSUnoCj0C5/Mf2k5KShwPHjsHhw4el99ClfAV7GNw4OyUrezUkVacEkFoUIeiXWHuYubcF2I4RbS75iChZPvFjcxdqh4K6y4FGkcB0/UsCm9FtMLR5iP2T6VEe0e0bBLP4DqoeSkNRCskDsa0SBRrPXdXqiqFK/Mbc8fTJ8OjtSlhUrgrnuR4Ie/EOZ8+TxGyb4DGXK7yGxKs/Kt4ks/0NeyPe7PNbBuNGnOonUK6oCqZh2lSJqYdGiESgkx9uhsgLhlHbYX3g+U/03FG1eRUtaqqm7sQFKzUHM1sbLpa4d+kbGQDdkrNkWSD37BF2rhkY+r/tJUyxYeUjoDIUSArDXdGLy6xMd7Lr9X2Q2pxbzBrt34f2VfpzXKK4m7VXhk6YdI0MN6GlOHX7IdZPL41ulDsYhxrNwLBBZwaUBHdmBO6A+hDDW5CHsJ0nOjyHZCwDcfh1vv+HvxN4e7CSUMRaJ0V3M7jd/Dq+5B9dhH5Jnq6ZDJkQHcB7kvlvbsjMqJfsRpZ6qbiwQz8rZEiOUYAw7DPsEVGtGbtsQDa5Zvoq54K6MZ8ga5T8HKNMfAWoaNTPWrt9kyU7XfZW8Wo7NtYzEb9X8KQ6jVsI7z0Sg8J2x3K8yi5VfpuMMEUQ7ABDKgqcAE3KP7nkA2PWMdVpJyC1VWnqfhHjWlmtLIbVazO/mY4Bb3AmJmQcOaM7SmaWc5nIAGPZ+o8tQmLOi+gRl8bMBCm6hxS0FKSJk7ZrCGgA3WQQQu0+s5ZkxoEpugI3F4kXYSqpVoWe7xUp2qU8ELf0sCUcnMyTMAEhV/GOQmpqfYDOkXqO3YbHprQG3A1EYSv00zv6ZKqR0pTAHRhkn2R2NoRHVdX0qEnBhdAyfRhLyWwCGeUW0KbmtPuHr6E+p8ZfKP2rRp4YR0L5D4q+1hqq8gfVoeAubmj9l8i0EPpnadHzK2mUXRyj/6Sw1WrgsbVpkqeQtAvR9J1iNVBaC8IVsFNWtBwDd/vCn+f+vIx1Y2wzUN1Y8eXUJQJmm8Cy0jG3Vs5EkdLkZUn1xX0BHBKvw3a9/jHkYavdr5pJmaqyDTpWr9S8xl/jqGUrqjHnf9dhj5OTlI6Bvyw6i0DwN40t6KbwLVMnyBPTYRmqzF5f2+H3qBMyX5QQdUUiaJsyOyhVt2QHnUeKqrUwLtNZYmvXJb9Go6jR4UyijSB5iKM/8+gCHuMGDr5JzGIt7URSEnPJO1n8j1y2TGj6bWqYXtefyDsLRnq19yx/lbrwPmWpJXiQsmdLy84V9Osa0nESl5kcXxXlryhKFuXC4fJ+Lx3c3a4HZDmHfFXoNxbjS1cfLovZWnyyUcWb1OQ9vRYnrEvwAfVZQHrddTpnnRgvMTE9z1YSO1z8ZQI6nlqPKbH9tlTdebc2+ZZhFlTpxR9hl/wxcZDkV4+9sYh5bZ5qX1Ybnd6mWwc4cmUyhM0OBHFvqYwMqZkOeilsUbmcnqrQzNiO8hHTQUTubIkWNY5cDGNZsPbIKjajFbVuAxOPhQ2xNMd+1+KZHbKeBqhE/hQnEqpN9YgiBQ8YP2+Y6/qtJnaN2kX4bxs6m6pD27sPr/6N/XqVZjCiH+vBHY2oVlGWzQ7BPVBHJ3LHZSHaQBpWu9nVmS6rc4VgVQJ8dX2h3YFV/6sgeQwqdt9aDr9h1KzW0Ey1aOaH+l+ZmtzJ8cRftKcW1+9/GEoCS8f04cGMrBfE1Ql8M/7DcjSCd4tkajimk9UOO99ZKCBWrKrxVA8MNb+SKXVwuQw7b0dr9sX6xMbFphi/aK4OcvBuBzuWCRVl8g+UJlE9zGrt8m/Rtsd0LP+9CvoAY2gl+xbHeaVlvyx1jfdh/tnD9pqA+hV/RJIjNeQmgU8M4BBF5LwxfftMVWrZHMZcRdUy6+11Ub7WltODS8Xi/tV3WZTfnqxDMhGpqBeZ6+qqc9gW8ywOgQnL7/jXRNo8fE/mzc7XhHAv2kyvx+8sdo8awGEhe0bOxZDX1OFaYy74Z+Hr6E/MXYl/AzhUL2c7SswyW4bIsPvzBUszl3oIsMOVsK+cSjk3QGKhtXdhVzidV3RDvZw+NYQLqJTuP5OlcLBL9z2fPEl4YKs5Oe7vtLR3TcNVowPlsAkxAFd1hRgdLyq7+4QYyGaBy+EOpnFIzM//KRUuWqmQrnPOT62mpm06Gfyk94nkQ1tbxcDlcr3kcLhNyCB9+l+QAXFkr76trmKhKjH+fkVUeHNnBsdxGJPDSp4K8VPkfyVfDj3ux+rPSy9MBqfr3ZCQ/yoRSekFR1LBPkTbH2jo0TwuuHLgc8tJMMaw0sqEYUiA+8A9PNSpDPZHoyJZtiMaZ9hjF7dDDLvGa3Fj6IfoNrZa5kWz3dLxkeFPq2Os9Sjr3qnTT0IDNn3O3fRSqLsckm+DdjMIlvY2aD4JrtRGaB/bmKnhfyaaPt1gaUgWvwl9fOgaL7f+VJFXs5A8o3Wt8NwqkJbrtNhc1ZqPWc3HQYwB8jCPyrkx+Ccb/i6T4lXA6SMqe2yfsk+zMbF9rhMeaERY+10qnnZaKt9Wv5LTM6U7C0/u2DnUtW2g+ttU9jcNxWxEkhavwD1hHdk6bczZpdf7FllgPGgBT+2SvC3qKxvxpWXQWtUOuY+ohNHFAa8H84qg0Jb0MeQnt5jn8+jRMd9zbYQtBlFBPHUj0hBGW0WbQZ0qJt0pZHbeA4+Rhd0aCmeR2UxuqHNpm/kFtfV/5u2w9O+8xzQsK7i9VR+3tjJtf/d2fEy2kWb9WCk1pPaw5v8N4v0WyLO+Y2N3ft8Z1r3hWzSMu7dtuxgBRHQh0vYF3O6q+r1Ot62fR1iEkR9MFxk6LRgmRmkDPlxdJv9jUekx72yY4FdQv9WwlxWlZ9sJyNZq/1fcD+9XKMDHK/T6Zo5AW3CRbGrbhr5abEOqx5rxNNDLD1vWh94DM0qhdzgW9Jr9yLhBXN2aR28V/LBHSJcxlB+wxFzbJ3iLEcNbLvYn7zBXSwdKj9rhNcMpyJblh9W3F7wOFzr2OJnvzzuiJtMsdMKcIu3SOQVwFzVB8qI/kgUmc6uAnR6M8vn7Afx3nX3BgQP6JCL5eYtB+xt5OQfvKN5TBLUXB7gYGtMRbRrPZlBivk6FW6aSuvh1ikMfXcBWG7SppC7bRPIHqRFiwcB+jXxzUxmIvkmnHT3Ns2gQ0+QQ1VEPtpYf8ahcbBinIzhFcyoQ6PZUKlHuKNlBcgdhDYsMmXjhMMd9BFTftQRgnd2lRdHEPp3NtOYJnHS61RSVqs1VpZOlvAjDcxxNbN9mOyvjbZRkBvMHFezyAHqh9ha56KXQoAAAAASUVORK5CYII=";
        String unmutedBase64 = "iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAEgUlEQVR4AW2TA5QcWxPHO7Zt27Zt2zZn46y9O1wMlrFtO5NvbW+4+k525iXzovH/1e1z0mGd82sU/n3r3mruZ3v48GFpgmMUF39p8I/h82K93iAr1n88VVz88ZT+w79Sg+Hzos+fP9cnOMbPNQzhAUBpgsvPz6/1XvdB8S6vyPAurwAZmdlITEpm8M/Ml5df9PG9Ti/Py8urSQi1DHYRHO/eFfUhoYKXr97g/IULUGvUVqVKadZoNGaVWmVWKoPZs5XFKIfEC/MLCwt7EYKGsOSXL9/1zn355uv9+w/g7+9nlMtlNpVKZVcoFHB2doafnx+Cg4OhVCrtCrncJvb3Nz548BBU8+XNmzc9CV6Lbzc5OblGZmZO3s2bt+Hq4mySy2Tw9fXBpo0bsWb1Kpw+fRoKhRxOjgchEYt5pFIJnJ0Omm7euo3M7Ny3CQkJ1QmOY5e0tCyxVvs/rFyxzLh2zRosWbwIM6dPR1BgIF6+fAlmsbGxmDd3Dtzd3AQ8PTzgINppjIqKQXp6th/BcfHx8XWePdPqnRwdIZGIbSeOH0d4eDhSU1Pxs0VHR2Pc2DFYvWoVtm7ZAtHOnbSA5dTFBpufrx+0L6J0GRkZtbiE5OQ5ly9fZUnWb9++2fGbWa1WMLt16xYuXDgPmgJMmjABNGWg7pCWlmYfP3a09d69B4iPT5rFUaveISGh2OUgMlssFjCz2Ww8drudvzN7/PgxFi5YgK9fvzIR0N7zcSUd1Mhhg81nz57DixdRHnQojyL9/cW0ws1mMjBjiWTfxYWW2aqmTZ2K7x92dXXlfYvmz6NxCsGDB4/CuTt37kZ4enjygiaTSWiTif4sqNVq+eLnz5/DYDBAp9MhOzsbkyZOwKjhQ8zBQcG4efNOGHf9+k13H29ftrlm/GpC68zu3riBY0ePghk7wDGjR/HtJyUlsQ+ZNWoNrl274cpdvHh1ukqpxrDBA23Pnz2zszFJT0/Hly9ffm6f37MtmzfR7DmhXqXSaNu8CdauXg2aWXvfHl1toaFhOH/+8lQuMjKyOr38f8miRexL1sZ1avCtraHkqKgoYb9ovHh/v57dMXXSREylVocM6MfXrKFRCguLKDpz5kw1ji5ceHikm0wqw+D+vY1jR43EOGqnTdNGvMCe3btB80UFYahVmuPFRg0bgtHDh2LCmNEYNmiAUSaVgzRcCI5jFxcXl4qBgUFZbFg7tm5uHD5kEMaMHMHgRRnNG9TB0IEDiP5g8eGDB6F9iyZGh50iUG2GVCqtQHBshaUITiwWt/f3E+u2bNqMrh3aGnt26WQd0Le3feSwoWDQHmNQv74YSL6eXTtZWc6WzZtBI1cskUjaErwWu7AVliY4d3ffdl5e3hkH9h/AtCmTQaK2jq1bWAhzh9bNzR3btLAw3/QpU8ByvL2807y8vNoSggZ7YAiOOXPmVPDw8HA6eOBgvoNIhI3rN2DVypU8GzdsgIPIASzm7u7puHz58vKEUPu7oNA+Y/fu3VXIN9HR0eWg4wHHYIaTk9MB+jsmkL/y32oY/wEd2P+2okFpaQAAAABJRU5ErkJggg==";

        // Both bitmaps are scaled to a square iconLayoutHeight (10 dp) wide and high, with
        // filtering on for smoother scaling.
        mutedBitmap = Bitmap.createScaledBitmap(DisplayUtils.decodeBitmap(mutedBase64), iconLayoutHeight, iconLayoutHeight, true);
        unmutedBitmap = Bitmap.createScaledBitmap(DisplayUtils.decodeBitmap(unmutedBase64), iconLayoutHeight, iconLayoutHeight, true);

        // A fully transparent background, so only the icon is drawn over the video.
        setBackgroundColor(Color.TRANSPARENT);

        // The view itself is a 20 dp square (iconLayoutWidth used for both sides), pinned to the
        // left and offset 10 dp from the start and 15 dp from the top; the right and bottom
        // margins keep their default values.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iconLayoutWidth, iconLayoutWidth, Gravity.LEFT);
        layoutParams.setMargins(marginStart, marginTop, layoutParams.rightMargin, layoutParams.bottomMargin);
        setLayoutParams(layoutParams);

        setImageBitmap(unmutedBitmap);
    }

    /**
     * The image and the flag are always set together, so isMuted matches the icon on screen.
     */
    public void setMuted(boolean muted) {
        setImageBitmap(muted ? mutedBitmap : unmutedBitmap);
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Clears the drawable before dropping the fields; setMuted after this passes a null bitmap and
     * shows nothing.
     */
    public void recycle() {
        setImageBitmap(null);

        unmutedBitmap = null;
        mutedBitmap = null;
    }
}
