// Stand-in for LemonHello's LemonHelloInfo (not served): the title, content and actions of a
// dialog; show() opens it as a LemonHelloView.
package net.lemonsoft.lemonhello;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LemonHelloInfo {
    String title = "";
    String content = "";
    final List<LemonHelloAction> actions = new ArrayList<>();

    public LemonHelloInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public LemonHelloInfo setContent(String content) {
        this.content = content;
        return this;
    }

    public LemonHelloInfo addAction(LemonHelloAction action) {
        actions.add(action);
        return this;
    }

    public void show(Context context) {
        new LemonHelloView(context, this).show();
    }
}
