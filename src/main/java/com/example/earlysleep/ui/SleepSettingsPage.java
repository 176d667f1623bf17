/*
 * Shows an admin form for sleep start and wake times, the sleeper threshold, the sleep delay and
 * two toggles, and turns the form's client events into validated settings. build loads the layout,
 * fills the fields from a config snapshot, writes a per-world summary and binds four events;
 * PageEventData's codec decodes each event's values. handleDataEvent checks permission, then
 * either toggles control visibility or validates and applies the settings. Apply sends the
 * snapshot's revision, so a change made elsewhere since the form was filled comes back STALE and
 * the form is reloaded. successMessageId works as a generation counter: saves, closes and
 * dismissals bump it to cancel pending banner hides.
 */
package com.example.earlysleep.ui;

import com.example.earlysleep.config.SleepConfig;
import com.example.earlysleep.service.SleepManager;
import com.example.earlysleep.util.ChatUtil;
import com.example.earlysleep.util.TimeParser;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.DropdownEntryInfo;
import com.hypixel.hytale.server.core.ui.LocalizableString;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class SleepSettingsPage extends InteractiveCustomUIPage<SleepSettingsPage.PageEventData> {

    /**
     * Checked at the start of every handled event, Cancel included, so a player who loses it while
     * the page is open is refused and the page is closed.
     */
    public static final String ADMIN_PERMISSION = "earlysleep.admin";
    private static final String ACTION_APPLY = "Apply";
    private static final String ACTION_CANCEL = "Cancel";
    /**
     * This action and the next only change which controls are visible and never save anything.
     */
    private static final String ACTION_THRESHOLD_MODE_CHANGED = "ThresholdModeChanged";
    private static final String ACTION_AUTOMATIC_DELAY_CHANGED = "AutomaticDelayChanged";
    /**
     * These are both the dropdown entry values and the strings validate and the handler compare
     * against, so the two must stay identical.
     */
    private static final String MODE_PERCENTAGE = "percentage";
    private static final String MODE_FIXED = "fixed";
    private static final long SUCCESS_MESSAGE_SECONDS = 3L;
    private static final List<DropdownEntryInfo> THRESHOLD_MODES = List.of(
            new DropdownEntryInfo(LocalizableString.fromString("Percentage"), MODE_PERCENTAGE),
            new DropdownEntryInfo(LocalizableString.fromString("Fixed amount"), MODE_FIXED));

    private final SleepManager manager;

    private final SleepConfig config;
    /**
     * Holds the settings shown in the form and the revision they came from; it is replaced after
     * an applied or stale save so the next Apply carries a current revision.
     */
    private SleepConfig.Snapshot snapshot;
    /**
     * Read inside the task passed to scheduleOnce, which may run on another thread; volatile lets
     * that task see increments made by event handling and closing.
     */
    private volatile long successMessageId;

    public SleepSettingsPage(PlayerRef playerRef, SleepManager manager, SleepConfig config) {
        super(playerRef, CustomPageLifetime.CanDismiss, PageEventData.CODEC);
        this.manager = manager;
        this.config = config;
        // Taken once at construction, so an Apply is judged against the revision that existed when
        // the form was filled.
        this.snapshot = config.snapshot();
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref,
                      @Nonnull UICommandBuilder commands,
                      @Nonnull UIEventBuilder events,
                      @Nonnull Store<EntityStore> store) {
        // The layout is appended first so the set commands that follow have elements to target.
        commands.append("EarlySleepSettings.ui");
        populateForm(commands);
        populateWorldOverview(commands);

        // Each "@" key names a client element whose value is sent under that key; the keys must
        // match PageEventData's codec keys, and checkbox values are read from the nested
        // #CheckBox.
        events.addEventBinding(CustomUIEventBindingType.Activating, "#ApplyButton", new EventData()
                .append("Action", ACTION_APPLY)
                .append("@SleepTime", "#SleepTime.Value")
                .append("@WakeTime", "#WakeTime.Value")
                .append("@ThresholdMode", "#ThresholdMode.Value")
                .append("@Percentage", "#Percentage.Value")
                .append("@FixedAmount", "#FixedAmount.Value")
                .append("@AutomaticDelay", "#AutomaticDelay #CheckBox.Value")
                .append("@ManualDelay", "#ManualDelay.Value")
                .append("@LoadMessage", "#LoadMessage #CheckBox.Value")
                .append("@WakeEffects", "#WakeEffects #CheckBox.Value"));
        events.addEventBinding(CustomUIEventBindingType.Activating, "#CancelButton",
                EventData.of("Action", ACTION_CANCEL));
        // Sends only the chosen mode, so the handler can swap the percentage and fixed-amount
        // controls without touching the other fields.
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#ThresholdMode", new EventData()
                .append("Action", ACTION_THRESHOLD_MODE_CHANGED)
                .append("@ThresholdMode", "#ThresholdMode.Value"), false);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#AutomaticDelay #CheckBox", new EventData()
                .append("Action", ACTION_AUTOMATIC_DELAY_CHANGED)
                .append("@AutomaticDelay", "#AutomaticDelay #CheckBox.Value"), false);
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref,
                                @Nonnull Store<EntityStore> store,
                                @Nonnull PageEventData data) {
        if (!this.playerRef.hasPermission(ADMIN_PERMISSION)) {
            this.playerRef.sendMessage(ChatUtil.createMessage("[EarlySleep] Permission denied.", Color.RED));
            closePage();
            return;
        }

        if (ACTION_CANCEL.equals(data.action)) {
            closePage();
            return;
        }

        if (ACTION_THRESHOLD_MODE_CHANGED.equals(data.action)) {
            UICommandBuilder commands = new UICommandBuilder();
            // Any value other than the percentage mode, null included, shows the fixed-amount
            // controls.
            setThresholdModeVisibility(commands, MODE_PERCENTAGE.equals(data.thresholdMode));
            clearFeedback(commands);
            sendUpdate(commands, false);
            return;
        }

        if (ACTION_AUTOMATIC_DELAY_CHANGED.equals(data.action)) {
            UICommandBuilder commands = new UICommandBuilder();
            // The manual delay field is shown only while the automatic box is unchecked.
            setManualDelayVisibility(commands, !data.automaticDelay);
            clearFeedback(commands);
            sendUpdate(commands, false);
            return;
        }

        // Actions not matched above are ignored without a reply.
        if (!ACTION_APPLY.equals(data.action)) {
            return;
        }

        FormValidation validation = validate(data);
        if (!validation.isValid()) {
            UICommandBuilder commands = new UICommandBuilder();
            clearFeedback(commands);
            showValidationErrors(commands, validation);
            sendUpdate(commands, false);
            return;
        }

        // Kept so the times can be compared after the apply to decide whether active worlds need
        // updating.
        SleepConfig.Settings previous = this.snapshot.settings();
        SleepConfig.ApplyResult result = this.config.apply(this.snapshot.revision(), validation.settings());
        if (result == SleepConfig.ApplyResult.STALE) {
            // The form is refilled from the newer config, discarding the player's edits; they must
            // re-enter them against the reloaded values.
            this.snapshot = this.config.snapshot();
            UICommandBuilder commands = new UICommandBuilder();
            populateForm(commands);
            clearFeedback(commands);
            commands.set("#ErrorSummary.Text", "Settings changed while this panel was open. Current values were reloaded.");
            commands.set("#ErrorSummary.Visible", true);
            sendUpdate(commands, false);
            return;
        }
        // Covers every result other than APPLIED and STALE.
        if (result != SleepConfig.ApplyResult.APPLIED) {
            UICommandBuilder commands = new UICommandBuilder();
            clearFeedback(commands);
            commands.set("#ErrorSummary.Text", "The settings could not be applied.");
            commands.set("#ErrorSummary.Visible", true);
            sendUpdate(commands, false);
            return;
        }

        // Refreshed so the next Apply carries the revision this save produced.
        this.snapshot = this.config.snapshot();
        SleepConfig.Settings current = this.snapshot.settings();
        // Only a change to the sleep start or wake time calls into the manager; threshold, delay
        // and toggle changes do not. Double.compare gives an exact comparison of the two values.
        if (Double.compare(previous.sleepStart(), current.sleepStart()) != 0
                || Double.compare(previous.wakeUpTime(), current.wakeUpTime()) != 0) {
            this.manager.modifyActiveWorldSleepConfigs();
        }

        UICommandBuilder commands = new UICommandBuilder();
        populateForm(commands);
        clearFeedback(commands);
        commands.set("#SuccessSummary.Text", "Settings saved successfully.");
        commands.set("#SuccessSummary.Visible", true);
        sendUpdate(commands, false);
        // The banner stays for SUCCESS_MESSAGE_SECONDS unless a later save or a close supersedes
        // the hide.
        hideSuccessMessageAfterDelay();
    }

    private void populateForm(UICommandBuilder commands) {
        SleepConfig.Settings settings = this.snapshot.settings();
        // The threshold is stored as one string, and a "%" suffix marks percentage mode. For
        // example, "75%" gives percentage 75 with the fixed field defaulting to "1", while "3"
        // gives fixed "3" with the percentage defaulting to 50.
        boolean percentageMode = settings.sleepThreshold().endsWith("%");
        int percentage = percentageMode
                ? Integer.parseInt(settings.sleepThreshold().substring(0, settings.sleepThreshold().length() - 1))
                : 50;
        String fixedAmount = percentageMode ? "1" : settings.sleepThreshold();
        // -1 means automatic delay; the manual field then shows 3200. A stored 1500 leaves the box
        // unchecked and shows "1500".
        boolean automaticDelay = settings.sleepDelay() == -1L;
        String manualDelay = Long.toString(automaticDelay ? 3200L : settings.sleepDelay());

        commands.set("#SleepTime.Value", TimeParser.formatTime(settings.sleepStart()));
        commands.set("#WakeTime.Value", TimeParser.formatTime(settings.wakeUpTime()));
        commands.set("#ThresholdMode.Entries", THRESHOLD_MODES);
        commands.set("#ThresholdMode.Value", percentageMode ? MODE_PERCENTAGE : MODE_FIXED);
        // Visibility is set together with the values, so the shown controls match the stored mode
        // rather than whatever the client last displayed.
        setThresholdModeVisibility(commands, percentageMode);
        commands.set("#Percentage.Value", percentage);
        commands.set("#FixedAmount.Value", fixedAmount);
        commands.set("#AutomaticDelay #CheckBox.Value", automaticDelay);
        setManualDelayVisibility(commands, !automaticDelay);
        commands.set("#ManualDelay.Value", manualDelay);
        commands.set("#LoadMessage #CheckBox.Value", settings.loadMessageEnabled());
        commands.set("#WakeEffects #CheckBox.Value", settings.sleepEffectsEnabled());
    }

    private static void setThresholdModeVisibility(UICommandBuilder commands, boolean percentageMode) {
        commands.set("#PercentageControls.Visible", percentageMode);
        commands.set("#FixedAmountControls.Visible", !percentageMode);
    }

    private static void setManualDelayVisibility(UICommandBuilder commands, boolean manualDelayVisible) {
        commands.set("#ManualDelayControls.Visible", manualDelayVisible);
    }

    private void hideSuccessMessageAfterDelay() {
        // The pre-increment gives each scheduled hide its own id. After two quick saves with ids 1
        // and 2, the first task sees 2, not 1, and returns; only the second hides the banner.
        long messageId = ++this.successMessageId;
        this.manager.scheduleOnce(() -> {
            // A newer save or a close since scheduling supersedes this hide
            if (this.successMessageId != messageId) {
                return;
            }
            UICommandBuilder commands = new UICommandBuilder();
            commands.set("#SuccessSummary.Visible", false);
            sendUpdate(commands, false);
        }, SUCCESS_MESSAGE_SECONDS, TimeUnit.SECONDS);
    }

    private void closePage() {
        // Bumping the counter before closing makes any pending hide task return without sending an
        // update.
        this.successMessageId++;
        close();
    }

    @Override
    public void onDismiss(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        // A dismissal bumps the counter too, so a pending hide is cancelled however the page goes
        // away.
        this.successMessageId++;
    }

    private void populateWorldOverview(UICommandBuilder commands) {
        // Maps each world name to its online player count, and an empty map gets a placeholder
        // line instead.
        Map<String, Integer> counts = this.manager.playerCountsByWorld();
        if (counts.isEmpty()) {
            commands.set("#WorldOverview.Text", "No world currently has players.");
            return;
        }

        StringBuilder summary = new StringBuilder();
        // Builds one line per world, joined by newlines. If requiredSleepers(4) returns 2, a world
        // with 4 players reads "World: 2 of 4 players must sleep".
        counts.forEach((world, online) -> {
            if (!summary.isEmpty()) {
                summary.append('\n');
            }
            summary.append(world)
                    .append(": ")
                    .append(this.config.requiredSleepers(online))
                    .append(" of ")
                    .append(online)
                    .append(" players must sleep");
        });
        commands.set("#WorldOverview.Text", summary.toString());
    }

    private static FormValidation validate(PageEventData data) {
        // A null value from the client is treated as an empty string, and surrounding spaces are
        // trimmed.
        String sleepTime = data.sleepTime == null ? "" : data.sleepTime.trim();
        String wakeTime = data.wakeTime == null ? "" : data.wakeTime.trim();
        double sleepStart = TimeParser.parseTimeToDouble(sleepTime);
        double wakeUpTime = TimeParser.parseTimeToDouble(wakeTime);
        // TimeParser signals an unparseable time with a negative result, which becomes the field's
        // error.
        String sleepError = sleepStart < 0.0D ? "Use an hour from 0 to 23 or HH:mm." : null;
        String wakeError = wakeUpTime < 0.0D ? "Use an hour from 0 to 23 or HH:mm." : null;

        String threshold = null;
        String thresholdError = null;
        if (MODE_PERCENTAGE.equals(data.thresholdMode)) {
            // Accepts 0 to 100 inclusive; for example, 50 becomes the threshold "50%".
            if (data.percentage < 0 || data.percentage > 100) {
                thresholdError = "Percentage must be between 0 and 100.";
            }
            else {
                threshold = data.percentage + "%";
            }
        }
        else if (MODE_FIXED.equals(data.thresholdMode)) {
            String fixedAmount = data.fixedAmount == null ? "" : data.fixedAmount.trim();
            // Input ending in "%" is refused here, so the fixed field cannot carry a percentage.
            if (fixedAmount.endsWith("%") || !SleepConfig.isValidThreshold(fixedAmount)) {
                thresholdError = "Use a whole number of players, starting at 1.";
            }
            else {
                threshold = fixedAmount;
            }
        }
        else {
            thresholdError = "Choose Percentage or Fixed amount.";
        }
        // A threshold that passed the checks above can still fail the config's own rule. It then
        // gets this generic error while threshold stays set, and because the error is set no
        // settings are built.
        if (threshold != null && !SleepConfig.isValidThreshold(threshold)) {
            thresholdError = "Enter a valid player requirement.";
        }

        // Stays -1 (automatic) when the box is checked; the manual text is then ignored entirely.
        long sleepDelay = -1L;
        String delayError = null;
        if (!data.automaticDelay) {
            String manualDelay = data.manualDelay == null ? "" : data.manualDelay.trim();
            try {
                // " 500 " parses to 500 after trimming. "abc" or an empty field throws and gets
                // the whole-number message, and a parsed value outside the config's range gets the
                // range message.
                sleepDelay = Long.parseLong(manualDelay);
                if (!SleepConfig.isValidManualDelay(sleepDelay)) {
                    delayError = "Delay must be between 0 and 3200 ms.";
                }
            } catch (NumberFormatException ignored) {
                delayError = "Use a whole number of milliseconds.";
            }
        }

        // Settings are built only when all four errors are null; otherwise null, which isValid
        // reads as a failed form.
        SleepConfig.Settings settings = sleepError == null && wakeError == null
                && thresholdError == null && delayError == null
                ? new SleepConfig.Settings(sleepStart, wakeUpTime, threshold, sleepDelay, data.loadMessage, data.wakeEffects)
                : null;
        return new FormValidation(settings, sleepError, wakeError, thresholdError, delayError);
    }

    private static void showValidationErrors(UICommandBuilder commands, FormValidation validation) {
        // A summary banner plus a message under each failing field, while fields without errors
        // are left as clearFeedback set them.
        commands.set("#ErrorSummary.Text", "Review the highlighted settings before applying.");
        commands.set("#ErrorSummary.Visible", true);
        showFieldError(commands, "#SleepTimeError", validation.sleepTimeError());
        showFieldError(commands, "#WakeTimeError", validation.wakeTimeError());
        showFieldError(commands, "#ThresholdError", validation.thresholdError());
        showFieldError(commands, "#DelayError", validation.delayError());
    }

    private static void showFieldError(UICommandBuilder commands, String selector, String error) {
        // A null error sends no command for that field, which relies on the caller having cleared
        // it first.
        if (error != null) {
            commands.set(selector + ".Text", error);
            commands.set(selector + ".Visible", true);
        }
    }

    /**
     * Called before new feedback is shown, so banners and field errors from an earlier attempt do
     * not linger beside the new result.
     */
    private static void clearFeedback(UICommandBuilder commands) {
        commands.set("#ErrorSummary.Visible", false);
        commands.set("#SuccessSummary.Visible", false);
        commands.set("#SleepTimeError.Visible", false);
        commands.set("#WakeTimeError.Visible", false);
        commands.set("#ThresholdError.Visible", false);
        commands.set("#DelayError.Visible", false);
    }

    /**
     * settings is non-null exactly when every error is null, since validate builds it only in that
     * case.
     */
    private record FormValidation(SleepConfig.Settings settings, String sleepTimeError,
                                  String wakeTimeError, String thresholdError, String delayError) {
        boolean isValid() {
            return this.settings != null;
        }
    }

    public static class PageEventData {
        /**
         * Decodes event payloads by the keys bound in build. The Cancel binding sends only Action,
         * and the handler reads nothing else for it.
         */
        public static final BuilderCodec<PageEventData> CODEC = BuilderCodec.<PageEventData>builder(
                        PageEventData.class, PageEventData::new)
                .append(new KeyedCodec<>("Action", Codec.STRING),
                        (data, value) -> data.action = value, data -> data.action).add()
                .append(new KeyedCodec<>("@SleepTime", Codec.STRING),
                        (data, value) -> data.sleepTime = value, data -> data.sleepTime).add()
                .append(new KeyedCodec<>("@WakeTime", Codec.STRING),
                        (data, value) -> data.wakeTime = value, data -> data.wakeTime).add()
                .append(new KeyedCodec<>("@ThresholdMode", Codec.STRING),
                        (data, value) -> data.thresholdMode = value, data -> data.thresholdMode).add()
                .append(new KeyedCodec<>("@Percentage", Codec.INTEGER),
                        (data, value) -> data.percentage = value, data -> data.percentage).add()
                .append(new KeyedCodec<>("@FixedAmount", Codec.STRING),
                        (data, value) -> data.fixedAmount = value, data -> data.fixedAmount).add()
                .append(new KeyedCodec<>("@AutomaticDelay", Codec.BOOLEAN),
                        (data, value) -> data.automaticDelay = value, data -> data.automaticDelay).add()
                .append(new KeyedCodec<>("@ManualDelay", Codec.STRING),
                        (data, value) -> data.manualDelay = value, data -> data.manualDelay).add()
                .append(new KeyedCodec<>("@LoadMessage", Codec.BOOLEAN),
                        (data, value) -> data.loadMessage = value, data -> data.loadMessage).add()
                .append(new KeyedCodec<>("@WakeEffects", Codec.BOOLEAN),
                        (data, value) -> data.wakeEffects = value, data -> data.wakeEffects).add()
                .build();

        /**
         * Selects the handler branch; a value matching no action constant makes the handler return
         * without replying.
         */
        private String action;
        private String sleepTime;
        private String wakeTime;
        private String thresholdMode;
        private int percentage;
        private String fixedAmount;
        private boolean automaticDelay;
        /**
         * Kept as text rather than a number so that non-numeric input reaches validate and gets a
         * readable message.
         */
        private String manualDelay;
        private boolean loadMessage;
        private boolean wakeEffects;
    }
}
