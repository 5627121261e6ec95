/*
 * Callbacks for home-key presses, received message strings and network availability changes.
 */
package unnamed;

import com.galralix.jkly.model.EnumType;

public interface HomeKeyListener {
    void onHomeKeyPressed(EnumType.HOME_KEY_TYPE homeKeyType);

    void onMsgReceive(String msg);

    void onNetStateChanged(boolean isEnable);
}
