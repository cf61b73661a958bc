// Stand-in for LemonHello's LemonHelloActionDelegate (not served): called when an action's button is tapped.
package net.lemonsoft.lemonhello.interfaces;

import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;

public interface LemonHelloActionDelegate {
    void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction);
}
