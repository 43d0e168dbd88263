// Stand-in for Minecraft's client: the one client instance with its level, connection, screen, task queue and input/drawing entry points.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft implements Executor {
    /**
     * A fixed GUI size; the game derives it from the window size and the GUI scale.
     */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;
    private static volatile Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public ClientLevel level;
    public Screen screen;
    private final Window window = new Window(WIDTH);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;
    private double mouseX = -1;
    private double mouseY = -1;

    /** Creates the client and makes it the instance getInstance returns. */
    public Minecraft() {
        instance = this;
    }

    /** The client; one is created on first use if the launcher has not made it yet. */
    public static Minecraft getInstance() {
        // The game returns its static instance as it stands and never builds a client here.
        Minecraft mc = instance;
        if (mc == null) {
            synchronized (Minecraft.class) {
                if (instance == null) new Minecraft();
                mc = instance;
            }
        }
        return mc;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    public Window getWindow() {
        return window;
    }

    /** Queues the task for the client thread; it runs at the next runTasks. */
    @Override
    public void execute(Runnable task) {
        // Always queued, even on the client thread; the game's execute runs a task at once when
        // called from its own thread.
        tasks.add(task);
    }

    /** Runs the queued tasks (called on the client thread each client tick). */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Shows the screen (null: none), sized to the GUI window. */
    public void setScreen(Screen screen) {
        // The old screen's removed() is not called and null stays null; the game calls removed()
        // and, with no level, opens the title screen instead.
        this.screen = screen;
        if (screen != null) screen.init(this, WIDTH, HEIGHT);
    }

    // Input, in GUI pixels. A frame is drawn first so the widgets sit where the user last saw them.

    public boolean mouseClicked(double x, double y) {
        renderToImage();
        mouseX = x;
        mouseY = y;
        return screen != null && screen.mouseClicked(new MouseButtonEvent(x, y), false);
    }

    /** Moves the mouse to x, y with the button still held since the last click. */
    public boolean mouseDragged(double x, double y) {
        renderToImage();
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        return screen != null && screen.mouseDragged(new MouseButtonEvent(x, y), dx, dy);
    }

    /** Wheel at x, y; a positive amount scrolls up (towards the top of a list). */
    public boolean mouseScrolled(double x, double y, double amount) {
        renderToImage();
        mouseX = x;
        mouseY = y;
        return screen != null && screen.mouseScrolled(x, y, 0, amount);
    }

    /** name: left, right, tab or escape. */
    public boolean keyPressed(String name) {
        KeyEvent.Key key = KeyEvent.Key.valueOf(name.toUpperCase(Locale.ROOT));
        renderToImage();
        return screen != null && screen.keyPressed(new KeyEvent(key));
    }

    /** Draws one frame of the GUI: the screen (or a plain note when none is open), then any tooltip. */
    public BufferedImage renderToImage() {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image);
        graphics.fill(0, 0, WIDTH, HEIGHT, 0xFF101014);
        if (screen != null) {
            screen.extractRenderState(graphics, (int) Math.floor(mouseX), (int) Math.floor(mouseY), 0f);
        } else {
            graphics.text(font, level != null ? "In game, no screen open" : "No world, no screen open", 8, 8, 0xFFE0E0E0);
        }
        graphics.extractTooltip(font);
        graphics.dispose();
        return image;
    }

    /** Draws frames 20 ms apart until two in a row match (eased animations settled, at most 60), then saves the last as PNG. */
    public void screenshot(Path png) throws IOException {
        BufferedImage image = renderToImage();
        for (int i = 0; i < 60; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            BufferedImage next = renderToImage();
            boolean same = Arrays.equals(pixels(image), pixels(next));
            image = next;
            if (same) break;
        }
        Path dir = png.toAbsolutePath().getParent();
        if (dir != null) Files.createDirectories(dir);
        ImageIO.write(image, "png", png.toFile());
    }

    private static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, WIDTH, HEIGHT, null, 0, WIDTH);
    }
}
