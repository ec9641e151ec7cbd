// Stand-in for the Kakao SDK's message button (a sharing service that is not served here).
package com.kakao.message.template;

public class ButtonObject {
    public final String title;
    public final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }
}
