// Stand-in for LemonHello's LemonHelloAction (not served): one button of the dialog, its text,
// colour and delegate.
package net.lemonsoft.lemonhello;

import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

public class LemonHelloAction {
    private static final int DEFAULT_COLOR = 0xFF1E88E5;

    final String title;
    final int color;
    final LemonHelloActionDelegate delegate;

    public LemonHelloAction(String title, int color, LemonHelloActionDelegate delegate) {
        this.title = title;
        this.color = color;
        this.delegate = delegate;
    }

    public LemonHelloAction(String title, LemonHelloActionDelegate delegate) {
        this(title, DEFAULT_COLOR, delegate);
    }
}
