/*
 * A tabbed settings screen built over one Draft that every row reads and writes through getter and
 * setter lambdas. When connected to a remote server, the draft starts from that server's settings
 * as last received. Otherwise it starts from the local snapshot, plus this client's horizon and
 * detail options. Each category has its own list: init adds them all as widgets, select shows one,
 * and repositionElements sizes them after layout. Save either pushes the settings to the remote
 * server, or applies them locally and broadcasts them on the integrated server thread. It then
 * stores the client options, saves the config and returns to the parent screen.
 */
package com.calnotra.voxyworldgenv3.client.gui;

import com.calnotra.voxyworldgenv3.client.gui.entry.BoolEntry;
import com.calnotra.voxyworldgenv3.client.gui.entry.EnumEntry;
import com.calnotra.voxyworldgenv3.client.gui.entry.IntEntry;
import com.calnotra.voxyworldgenv3.client.gui.entry.NoteEntry;
import com.calnotra.voxyworldgenv3.client.network.ClientState;
import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.config.ConfigData;
import com.calnotra.voxyworldgenv3.config.EngineMode;
import com.calnotra.voxyworldgenv3.config.LightMode;
import com.calnotra.voxyworldgenv3.config.ServerSettings;
import com.calnotra.voxyworldgenv3.network.ServerNetwork;
import com.calnotra.voxyworldgenv3.network.payload.SettingsPushPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

// Settings UI. Server settings are sent back to the server. Horizon and detail are client state.
public final class ConfigScreen extends Screen {

    private static final int HEADER_HEIGHT = 58;
    private static final int FOOTER_HEIGHT = 36;

    /**
     * Pairs a tab label with its list. server marks lists holding server-owned settings, which can
     * be read-only.
     */
    private record Category(Component name, ConfigList list, boolean server) {}

    private final Screen parent;
    private final HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this, HEADER_HEIGHT, FOOTER_HEIGHT);
    private final List<Category> categories = new ArrayList<>();
    private TabBar tabBar;
    private Button cancelButton;
    /**
     * Shared edit buffer. Rows change it directly, and this screen only writes it into Config in
     * save.
     */
    private final Draft draft;
    /**
     * True when connected to a server other than the integrated one. Server settings then come
     * from, and go back over, the network.
     */
    private final boolean remote;
    /**
     * False only on a remote server where ClientState.canEdit() is false; local play is always
     * editable.
     */
    private final boolean editableServer;
    /**
     * Index of the shown tab. It is a field, so a later init shows the same tab again.
     */
    private int selected;

    public ConfigScreen(Screen parent) {
        super(Component.translatable("config.voxyworldgenv3.title"));
        this.parent = parent;
        var mc = Minecraft.getInstance();
        this.remote = mc.getConnection() != null && !mc.hasSingleplayerServer();
        this.editableServer = !this.remote || ClientState.canEdit();
        ConfigData local = Config.DATA;
        // Uses the local snapshot when remote but ClientState.settings() is still null.
        ServerSettings shown = this.remote && ClientState.settings() != null ? ClientState.settings() : ServerSettings.snapshot();
        this.draft = Draft.of(shown, local);
        // Lists and rows are built once here rather than in init, so edits in the draft and rows
        // survive init running again.
        buildCategories(mc);
    }

    private void buildCategories(Minecraft mc) {
        var general = newList(mc);
        general.add(new BoolEntry(text("enabled"), tip("enabled"), true, () -> draft.enabled, v -> draft.enabled = v));
        general.add(new IntEntry(text("radius"), tip("radius"), 8, 512, 8, 128,
                v -> Component.translatable("config.voxyworldgenv3.chunks", v), () -> draft.radius, v -> draft.radius = v));
        general.add(new EnumEntry<>(text("engine"), tip("engine"), EngineMode.values(), EngineMode.PIPELINE,
                v -> Component.translatable("config.voxyworldgenv3.engine." + v.key()), () -> draft.engine, v -> draft.engine = v));
        general.add(new EnumEntry<>(text("light"), tip("light"), LightMode.values(), LightMode.ACCURATE,
                v -> Component.translatable("config.voxyworldgenv3.light." + v.key()), () -> draft.lightMode, v -> draft.lightMode = v));
        addCategory("general", general, true);

        var tuning = newList(mc);
        tuning.add(new IntEntry(text("threads"), tip("threads"), 0, 64, 0, v -> v == 0 ? Component.translatable("config.voxyworldgenv3.auto") : Component.literal(String.valueOf(v)),
                () -> draft.threads, v -> draft.threads = v));
        tuning.add(new IntEntry(text("tile_size"), tip("tile_size"), 8, 32, 8, 16,
                v -> Component.translatable("config.voxyworldgenv3.chunks", v), () -> draft.tileSize, v -> draft.tileSize = v));
        tuning.add(new IntEntry(text("mspt_limit"), tip("mspt_limit"), 0, 200, 55, v -> v == 0 ? Component.translatable("config.voxyworldgenv3.never") : Component.literal(v + " ms"),
                () -> draft.msptLimit, v -> draft.msptLimit = v));
        tuning.add(new IntEntry(text("ticket_inflight"), tip("ticket_inflight"), 8, 4096, 8, 256, v -> Component.literal(String.valueOf(v)),
                () -> draft.ticketInflight, v -> draft.ticketInflight = v));
        addCategory("performance", tuning, true);

        var network = newList(mc);
        network.add(new IntEntry(text("send_per_tick"), tip("send_per_tick"), 8, 512, 8, 24, v -> Component.translatable("config.voxyworldgenv3.per_tick", v),
                () -> draft.sendPerTick, v -> draft.sendPerTick = v));
        addCategory("network", network, true);

        var experiment = newList(mc);
        experiment.add(new NoteEntry(Component.translatable("config.voxyworldgenv3.experimental.note"), Style.TEXT_DIM));
        experiment.add(new BoolEntry(text("horizon"), tip("horizon"), false, () -> draft.horizonEnabled, v -> draft.horizonEnabled = v));
        experiment.add(new IntEntry(text("horizon_distance"), tip("horizon_distance"), 10, 1000, 10, 40,
                v -> Component.translatable("config.voxyworldgenv3.thousand_blocks", v), () -> draft.horizonDistanceK, v -> draft.horizonDistanceK = v));
        experiment.add(new IntEntry(text("horizon_detail"), tip("horizon_detail"), 50, 400, 50, 100,
                v -> Component.literal(v + "%"), () -> draft.horizonDetail, v -> draft.horizonDetail = v));
        experiment.add(new IntEntry(text("detail_distance"), tip("detail_distance"), 0, 1024, 8, 512,
                v -> v == 0 ? Component.translatable("config.voxyworldgenv3.off") : Component.translatable("config.voxyworldgenv3.chunks", v),
                () -> draft.detailDistance, v -> draft.detailDistance = v));
        experiment.add(new BoolEntry(text("detail_decorate"), tip("detail_decorate"), false, () -> draft.detailDecorate, v -> draft.detailDecorate = v));
        // General, performance and network hold server settings. Experimental is passed false, so
        // its client-only rows stay editable even when the server ones are locked.
        addCategory("experimental", experiment, false);
    }

    private ConfigList newList(Minecraft mc) {
        // A placeholder size the list is reflowed to once the screen has dimensions.
        return new ConfigList(mc, 400, 200, HEADER_HEIGHT);
    }

    private void addCategory(String key, ConfigList list, boolean server) {
        // The read-only banner appears only when server settings are locked on a remote server.
        // addTop places it above the rows already added.
        if (server && this.remote && !this.editableServer) {
            list.addTop(new NoteEntry(Component.translatable("config.voxyworldgenv3.readonly"), Style.ERROR));
        }
        // Client-only lists are always editable; server lists follow editableServer.
        list.setEditable(!server || this.editableServer);
        this.categories.add(new Category(Component.translatable("config.voxyworldgenv3.category." + key), list, server));
    }

    /**
     * Builds the translation key for an option's label; tip builds the same key with a .tooltip
     * suffix.
     */
    private static Component text(String key) {
        return Component.translatable("config.voxyworldgenv3.option." + key);
    }

    private static Component tip(String key) {
        return Component.translatable("config.voxyworldgenv3.option." + key + ".tooltip");
    }

    @Override
    protected void init() {
        var header = LinearLayout.vertical().spacing(8);
        header.addChild(new StringWidget(this.title, this.font), p -> p.alignHorizontallyCenter());
        List<Component> names = new ArrayList<>();
        for (Category category : this.categories) names.add(category.name());
        // A tab click passes its index to select. Tab names are added in category order, so the
        // index matches the categories list.
        this.tabBar = new TabBar(names, this::select);
        this.tabBar.setWidth(this.width);
        header.addChild(this.tabBar);
        this.layout.addToHeader(header);

        // Every list is added; select() shows only the current one.
        for (Category category : this.categories) this.addRenderableWidget(category.list());

        var footer = this.layout.addToFooter(LinearLayout.horizontal().spacing(8));
        this.cancelButton = footer.addChild(Button.builder(CommonComponents.GUI_CANCEL, b -> onClose()).width(150).build());
        footer.addChild(Button.builder(Component.translatable("config.voxyworldgenv3.save"), b -> save()).width(150).build());
        // Header and footer widgets are added after the lists, so they are drawn after them.
        this.layout.visitWidgets(widget -> this.addRenderableWidget(widget));
        // Runs after every list is a widget, so the visible and active flags are set on all of
        // them.
        select(this.selected);
        // Sizes the lists once the header and footer have been filled.
        repositionElements();
    }

    private void select(int index) {
        this.selected = index;
        this.tabBar.setSelected(index);
        for (int i = 0; i < this.categories.size(); i++) {
            boolean on = i == index;
            ConfigList list = this.categories.get(i).list();
            // A hidden list is also made inactive so it takes no input.
            list.visible = on;
            list.active = on;
        }
    }

    private boolean isEdited() {
        for (Category category : this.categories) {
            if (category.list().hasChanges()) return true;
        }
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        // Checked every frame: the label switches to the discard text while any row in any tab has
        // a change.
        this.cancelButton.setMessage(isEdited() ? Component.translatable("config.voxyworldgenv3.discard") : CommonComponents.GUI_CANCEL);
        super.extractRenderState(graphics, mouseX, mouseY, a);
    }

    @Override
    protected void repositionElements() {
        this.tabBar.setWidth(this.width);
        // Layout is arranged first because the lists are sized from its content height and header
        // height.
        this.layout.arrangeElements();
        for (Category category : this.categories) {
            // Each list spans the full screen width and starts just below the header.
            category.list().updateSizeAndPosition(this.width, this.layout.getContentHeight(), this.layout.getHeaderHeight());
        }
    }

    private void save() {
        ServerSettings settings = this.draft.toSettings();
        if (this.remote) {
            // A read-only remote session sends nothing; its server rows were not editable anyway.
            if (this.editableServer) ClientPlayNetworking.send(new SettingsPushPayload(settings));
        } else {
            // Locally the settings are applied directly, and the broadcast is handed to the
            // integrated server's own thread through execute. getSingleplayerServer() is null when
            // no world is loaded, so nothing is broadcast then.
            Config.applyServer(settings);
            IntegratedServer server = this.minecraft.getSingleplayerServer();
            if (server != null) server.execute(() -> ServerNetwork.broadcastSettings(server));
        }
        // Horizon and detail are always this client's own choice.
        Config.setClientOptions(this.draft.toClientOptions());
        // The single write happens after the client options are set, so it includes them.
        Config.save();
        onClose();
    }

    @Override
    public void onClose() {
        // Both Cancel and save end here. Cancelling simply drops the draft, because nothing was
        // applied.
        this.minecraft.gui.setScreen(this.parent);
    }
}
