// Stand-in for Minecraft's KeyEvent: a key press, limited to the keys the launcher can send.
package net.minecraft.client.input;

/**
 * Four keys only, where the game's KeyEvent carries a GLFW key code, scancode and modifiers.
 */
public record KeyEvent(Key key) {
    public enum Key { LEFT, RIGHT, TAB, ESCAPE }

    public boolean isLeft() {
        return key == Key.LEFT;
    }

    public boolean isRight() {
        return key == Key.RIGHT;
    }
}
