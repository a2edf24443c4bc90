/*
 * Loads the application's icons once into static fields and hands them out through getters. init
 * must run before any getter. It initializes six icon and settings sources in a fixed order and
 * checks that two reference icons have the same size. It then passes the application icon set to
 * Dialogs and loads every named image from the /images/norterex/ resource folder. Each image is
 * kept either as a plain Image, wrapped by loadAction into a Nameable or by statusIcon into a
 * CellLayout, or bound to a view. Each getter returns its field as init left it, except getSplash,
 * which loads its image on first use.
 */
package com.miratra.norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import norterex.Assertions;
import norterex.BaseIcons;
import norterex.CellLayout;
import norterex.CoreIcons;
import norterex.Dialogs;
import norterex.DirectoriesView;
import norterex.FilesView;
import norterex.Icons;
import norterex.IconImpl;
import norterex.ViewIcon;
import norterex.IndexedImage;
import norterex.Nameable;
import norterex.OsUtil;
import norterex.KeyValueStore;
import norterex.QuadrantIconSource;
import norterex.SubmodulesView;
import norterex.Theme;
import norterex.ToolIcons;
import norterex.UiThread;
import norterex.ViewIcons;

/**
 * All state is in static fields, so every caller of the getters shares one set of loaded icons.
 */
public final class IconRegistry {
    /**
     * Application symbol image, loaded in init under the resource name symbol-48.
     */
    private static Image symbolIcon;

    /**
     * Unmodifiable set of the five application icon images, null until init runs. It is declared
     * as a raw Set, so its elements come back as Object and callers must cast them.
     */
    private static Set iconSizes;

    /**
     * Each view icon joins a number, a view singleton and an image; the arguments are given in
     * init.
     */
    private static ViewIcon submodules;
    private static ViewIcon directories;
    /**
     * Built as an IndexedImage rather than a ViewIcon, from two numbers and the directory-changes
     * image.
     */
    private static IndexedImage directoryChanges;
    private static ViewIcon files;

    /**
     * From here on, a field's type shows how init built it. Image fields hold the loaded image
     * itself, Nameable fields hold a QuadrantIconSource made by loadAction, and CellLayout fields
     * hold an IconImpl made by statusIcon.
     */
    private static Image addComment;
    private static Nameable addRepo;
    private static Image aiSetupRewording;
    private static Image aiSetupStashing;
    private static Image aiSetupExplaining;
    private static Nameable annotate;
    private static Nameable branch;
    private static Nameable checkout;
    private static Nameable cherryPick;
    private static Nameable clone;
    private static Nameable commit;
    private static Nameable compare;
    private static Nameable fileDelete;
    private static Nameable discard;
    private static Nameable flowConfigure;
    private static Nameable bugfixStart;
    private static Nameable bugfixFinish;
    private static Nameable featureStart;
    private static Nameable featureFinish;
    private static Nameable featureIntegrate;
    private static Nameable ignore;
    private static Nameable indexEditor;
    private static Nameable investigate;
    private static Nameable localFiles;
    private static Nameable log;
    private static Nameable merge;
    private static Nameable openSubmodule;
    /**
     * The three output states are CellLayout wrappers, unlike the action icons around them, which
     * are Nameable.
     */
    private static CellLayout outputSuccess;
    private static CellLayout outputWarning;
    private static CellLayout outputFailure;
    private static Nameable perspectiveMain;
    private static Nameable perspectiveReview;
    private static Nameable pull;
    private static Nameable pullPush;
    private static Nameable push;
    private static Nameable pushPull;
    private static Nameable rebase;
    private static Nameable refresh;
    private static Nameable remove;
    private static Nameable reset;
    private static Nameable reverseMerge;
    private static Nameable searchRepos;
    private static Nameable smallAiFailure;
    private static Nameable smallAiInvoke;
    private static Nameable smallAiReady;
    private static Nameable smallClear;
    private static CellLayout smallClonePending;
    private static Nameable smallFilesWtindex;
    private static Nameable smallFilter;
    /**
     * The no-provider icon is a CellLayout in both sizes, and the provider-selection icon is a
     * Nameable in both sizes.
     */
    private static CellLayout smallNoHostingProvider;
    private static Nameable smallProviderSelection;
    private static CellLayout largeNoHostingProvider;
    private static Nameable largeProviderSelection;
    /**
     * The four provider groups share one pattern. The small failure and warning icons are
     * CellLayout wrappers, while the large failure and warning and both refresh sizes are plain
     * Images. Only this first group has an extra small info icon.
     */
    private static CellLayout smallGithubFailure;
    private static Image largeGithubFailure;
    private static Image smallGithubRefresh;
    private static Image largeGithubRefresh;
    private static CellLayout smallGithubWarning;
    private static Image largeGithubWarning;
    private static CellLayout smallGithubInfo;
    private static CellLayout smallGitlabFailure;
    private static Image largeGitlabFailure;
    private static Image smallGitlabRefresh;
    private static Image largeGitlabRefresh;
    private static CellLayout smallGitlabWarning;
    private static Image largeGitlabWarning;
    private static CellLayout smallBitbucketFailure;
    private static Image largeBitbucketFailure;
    private static Image smallBitbucketRefresh;
    private static Image largeBitbucketRefresh;
    private static CellLayout smallBitbucketWarning;
    private static Image largeBitbucketWarning;
    private static CellLayout smallAzureFailure;
    private static Image largeAzureFailure;
    private static Image smallAzureRefresh;
    private static Image largeAzureRefresh;
    private static CellLayout smallAzureWarning;
    private static Image largeAzureWarning;
    private static Nameable smallRevealCommit;
    private static Nameable smallRevealWorkingtree;
    private static Nameable smallShowDirectories;
    private static Nameable smallViewFromSubmodules;
    private static Nameable smallViewIgnored;
    private static Nameable smallViewRenameSources;
    private static Nameable smallViewRecursive;
    private static Nameable smallViewSkipped;
    private static Nameable smallViewStaged;
    private static Nameable smallViewUnchanged;
    private static Nameable smallViewUnchangedAssumed;
    private static Nameable smallViewUnversioned;
    /**
     * Not assigned in init; getSplash fills it on first request, so it stays null until then.
     */
    private static Image splash;
    private static Nameable stage;
    private static Nameable stashApply;
    private static Nameable stashDrop;
    private static Nameable stashSave;
    private static Nameable switchWindowLog;
    private static Nameable switchWindowStd;
    private static Nameable switchWindowWt;
    /**
     * The large switch-window icons are separate resources, not scaled copies of the three above.
     */
    private static Nameable switchWindowLogLarge;
    private static Nameable switchWindowStdLarge;
    private static Nameable switchWindowWtLarge;
    private static Nameable tag;
    private static Nameable unstage;

    /**
     * Must run before any getter except getSplash, because every other field is assigned only here
     * and holds null until then. A second call loads every image again, replaces all fields and
     * calls Dialogs.setDefaultImages again.
     */
    public static void init() {
        // These six init calls run in this order, and all of them finish before the size check and
        // before any image is loaded below.
        BaseIcons.init();
        CoreIcons.init();
        KeyValueStore.init();

        Icons.init();
        ToolIcons.init();
        ViewIcons.init();

        // The size check reads the theme's reference icon and the store's reference icon, which
        // comes from KeyValueStore, initialized above. Assertions.assertEquals compares their
        // widths and then their heights.
        CellLayout themeIcon = Theme.getReferenceIcon();
        Nameable storeIcon = KeyValueStore.getReferenceIcon();
        Assertions.assertEquals(themeIcon.getWidth(), storeIcon.getWidth());
        Assertions.assertEquals(themeIcon.getHeight(), storeIcon.getHeight());

        symbolIcon = loadImage("symbol-48");

        // This local list hides the field of the same name, which is why the assignment below
        // qualifies it with IconRegistry. Dialogs gets the list in ascending size order, 16 to
        // 128. The field gets a HashSet copy, which keeps no order and holds an image only once if
        // it appears twice.
        List iconSizes = new ArrayList();
        // On macOS each size resolves to a name like icon-mac-16, elsewhere to icon-16; see
        // iconImage.
        iconSizes.add(iconImage(16));
        iconSizes.add(iconImage(24));
        iconSizes.add(iconImage(32));
        iconSizes.add(iconImage(64));
        iconSizes.add(iconImage(128));
        IconRegistry.iconSizes = Collections.unmodifiableSet(new HashSet(iconSizes));
        Dialogs.setDefaultImages(iconSizes);

        // Each view icon takes a number, the view's singleton from getInstance, and its own image;
        // the numbers 1, 2 and 6 are passed as they are.
        submodules = new ViewIcon(1, SubmodulesView.getInstance(), loadImage("submodules"));
        directories = new ViewIcon(2, DirectoriesView.getInstance(), loadImage("directories"));
        // The numbers 1 and 3 are passed to IndexedImage unchanged, together with the
        // directory-changes image.
        directoryChanges = new IndexedImage(1, 3, loadImage("directory-changes"));
        files = new ViewIcon(6, FilesView.getInstance(), loadImage("files"));

        // Kept as a plain Image with no wrapper, like the three AI setup images below.
        addComment = loadImage("add-comment");
        addRepo = loadAction("add-repo");
        aiSetupRewording = loadImage("ai-setup-rewording");
        aiSetupStashing = loadImage("ai-setup-stashing");
        aiSetupExplaining = loadImage("ai-setup-explaining");
        annotate = loadAction("annotate");
        branch = loadAction("branch");
        checkout = loadAction("checkout");
        cherryPick = loadAction("cherry-pick");
        clone = loadAction("clone");
        commit = loadAction("commit");
        compare = loadAction("compare");
        fileDelete = loadAction("file-delete");
        discard = loadAction("discard");
        flowConfigure = loadAction("flow-configure");
        bugfixStart = loadAction("bugfix-start");
        bugfixFinish = loadAction("bugfix-finish");
        featureStart = loadAction("feature-start");
        featureFinish = loadAction("feature-finish");
        featureIntegrate = loadAction("feature-integrate");
        ignore = loadAction("ignore");
        indexEditor = loadAction("index-editor");
        investigate = loadAction("investigate");
        localFiles = loadAction("local-files");
        log = loadAction("log");
        merge = loadAction("merge");
        openSubmodule = loadAction("open-submodule");
        // The output states go through statusIcon, so each becomes an IconImpl around its image.
        outputSuccess = statusIcon("output-success");
        outputWarning = statusIcon("output-warning");
        outputFailure = statusIcon("output-failure");
        perspectiveMain = loadAction("perspective-main");
        perspectiveReview = loadAction("perspective-review");
        pull = loadAction("pull");
        pullPush = loadAction("pull-push");
        push = loadAction("push");
        pushPull = loadAction("push-pull");
        rebase = loadAction("rebase");
        refresh = loadAction("refresh");
        remove = loadAction("remove");
        reset = loadAction("reset");
        reverseMerge = loadAction("reverse-merge");
        searchRepos = loadAction("search-repos");
        smallAiFailure = loadAction("small-ai-failure");
        smallAiInvoke = loadAction("small-ai-invoke");
        smallAiReady = loadAction("small-ai-ready");
        smallClear = loadAction("small-clear");
        // The clone-pending icon uses statusIcon among the loadAction calls, so its field is a
        // CellLayout.
        smallClonePending = statusIcon("small-clone-pending");
        smallFilesWtindex = loadAction("small-files-wtindex");
        smallFilter = loadAction("small-filter");
        smallNoHostingProvider = statusIcon("small-no-hosting-provider");
        smallProviderSelection = loadAction("small-provider-selection");

        // The large no-provider and selection icons use the same helpers as their small
        // counterparts.
        largeNoHostingProvider = statusIcon("large-no-hosting-provider");
        largeProviderSelection = loadAction("large-provider-selection");

        // Each call must match its field's type, statusIcon for CellLayout and loadImage for
        // Image, or the assignment will not compile. The same mix repeats in all four groups.
        smallGithubFailure = statusIcon("small-github-failure");
        largeGithubFailure = loadImage("large-github-failure");
        smallGithubRefresh = loadImage("small-github-refresh");
        largeGithubRefresh = loadImage("large-github-refresh");
        smallGithubWarning = statusIcon("small-github-warning");
        largeGithubWarning = loadImage("large-github-warning");
        smallGithubInfo = statusIcon("small-github-info");

        smallGitlabFailure = statusIcon("small-gitlab-failure");
        largeGitlabFailure = loadImage("large-gitlab-failure");
        smallGitlabRefresh = loadImage("small-gitlab-refresh");
        largeGitlabRefresh = loadImage("large-gitlab-refresh");
        smallGitlabWarning = statusIcon("small-gitlab-warning");
        largeGitlabWarning = loadImage("large-gitlab-warning");

        smallBitbucketFailure = statusIcon("small-bitbucket-failure");
        largeBitbucketFailure = loadImage("large-bitbucket-failure");
        smallBitbucketRefresh = loadImage("small-bitbucket-refresh");
        largeBitbucketRefresh = loadImage("large-bitbucket-refresh");
        smallBitbucketWarning = statusIcon("small-bitbucket-warning");
        largeBitbucketWarning = loadImage("large-bitbucket-warning");

        smallAzureFailure = statusIcon("small-azure-failure");
        largeAzureFailure = loadImage("large-azure-failure");
        smallAzureRefresh = loadImage("small-azure-refresh");
        largeAzureRefresh = loadImage("large-azure-refresh");
        smallAzureWarning = statusIcon("small-azure-warning");
        largeAzureWarning = loadImage("large-azure-warning");

        // The reveal and view-filter icons are all built through loadAction as Nameable wrappers.
        smallRevealCommit = loadAction("small-reveal-commit");
        smallRevealWorkingtree = loadAction("small-reveal-workingtree");
        smallShowDirectories = loadAction("small-show-directories");
        smallViewFromSubmodules = loadAction("small-view-from-submodules");
        smallViewIgnored = loadAction("small-view-ignored");
        smallViewRenameSources = loadAction("small-view-rename-sources");
        smallViewRecursive = loadAction("small-view-recursive");
        smallViewSkipped = loadAction("small-view-skipped");
        smallViewStaged = loadAction("small-view-staged");
        smallViewUnchanged = loadAction("small-view-unchanged");
        smallViewUnchangedAssumed = loadAction("small-view-unchanged-assumed");
        smallViewUnversioned = loadAction("small-view-unversioned");
        stage = loadAction("stage");
        stashApply = loadAction("stash-apply");
        stashDrop = loadAction("stash-drop");
        stashSave = loadAction("stash-save");
        // Normal and large switch-window icons are loaded under distinct names, so each size needs
        // its own resource.
        switchWindowLog = loadAction("switch-window-log");
        switchWindowStd = loadAction("switch-window-std");
        switchWindowWt = loadAction("switch-window-wt");
        switchWindowLogLarge = loadAction("switch-window-log-large");
        switchWindowStdLarge = loadAction("switch-window-std-large");
        switchWindowWtLarge = loadAction("switch-window-wt-large");
        tag = loadAction("tag");
        unstage = loadAction("unstage");
    }

    /**
     * Like every getter below except getSplash, this returns null until init has run.
     */
    public static Image getSymbolIcon() {
        return symbolIcon;
    }

    /**
     * The set cannot be changed; calling add or remove on it throws UnsupportedOperationException.
     */
    public static Set getIconSizes() {
        return iconSizes;
    }

    public static ViewIcon getSubmodules() {
        return submodules;
    }

    public static ViewIcon getDirectories() {
        return directories;
    }

    /**
     * Returns the IndexedImage, not a ViewIcon, unlike the view getters around it.
     */
    public static IndexedImage getDirectoryChanges() {
        return directoryChanges;
    }

    public static ViewIcon getFiles() {
        return files;
    }

    /**
     * Returns the bare Image, so no QuadrantIconSource or IconImpl wrapping applies.
     */
    public static Image getAddComment() {
        return addComment;
    }

    public static Nameable getAddRepo() {
        return addRepo;
    }

    public static Image getAiSetupRewording() {
        return aiSetupRewording;
    }

    public static Image getAiSetupStashing() {
        return aiSetupStashing;
    }

    public static Image getAiSetupExplaining() {
        return aiSetupExplaining;
    }

    public static Nameable getAnnotate() {
        return annotate;
    }

    public static Nameable getBranch() {
        return branch;
    }

    public static Nameable getCheckout() {
        return checkout;
    }

    public static Nameable getCherryPick() {
        return cherryPick;
    }

    public static Nameable getClone() {
        return clone;
    }

    public static Nameable getCommit() {
        return commit;
    }

    public static Nameable getCompare() {
        return compare;
    }

    public static Nameable getInvestigate() {
        return investigate;
    }

    public static Nameable getDiscard() {
        return discard;
    }

    public static Nameable getFlowConfigure() {
        return flowConfigure;
    }

    public static Nameable getBugfixStart() {
        return bugfixStart;
    }

    public static Nameable getBugfixFinish() {
        return bugfixFinish;
    }

    public static Nameable getFeatureStart() {
        return featureStart;
    }

    public static Nameable getFeatureFinish() {
        return featureFinish;
    }

    public static Nameable getFeatureIntegrate() {
        return featureIntegrate;
    }

    public static Nameable getFileDelete() {
        return fileDelete;
    }

    public static Nameable getIndexEditor() {
        return indexEditor;
    }

    public static Nameable getIgnore() {
        return ignore;
    }

    public static Nameable getLocalFiles() {
        return localFiles;
    }

    public static Nameable getLog() {
        return log;
    }

    public static Nameable getMerge() {
        return merge;
    }

    /**
     * The output getters return CellLayout wrappers built by statusIcon.
     */
    public static CellLayout getOutputFailure() {
        return outputFailure;
    }

    public static Nameable getOpenSubmodule() {
        return openSubmodule;
    }

    public static CellLayout getOutputSuccess() {
        return outputSuccess;
    }

    public static CellLayout getOutputWarning() {
        return outputWarning;
    }

    public static Nameable getPerspectiveMain() {
        return perspectiveMain;
    }

    public static Nameable getPerspectiveReview() {
        return perspectiveReview;
    }

    public static Nameable getPull() {
        return pull;
    }

    public static Nameable getPush() {
        return push;
    }

    public static Nameable getPushPull() {
        return pushPull;
    }

    public static Nameable getPullPush() {
        return pullPush;
    }

    public static Nameable getRebase() {
        return rebase;
    }

    public static Nameable getRefresh() {
        return refresh;
    }

    public static Nameable getReset() {
        return reset;
    }

    public static Nameable getRemove() {
        return remove;
    }

    public static Nameable getReverseMerge() {
        return reverseMerge;
    }

    public static Nameable getSearchRepos() {
        return searchRepos;
    }

    public static Nameable getSmallAiFailure() {
        return smallAiFailure;
    }

    public static Nameable getSmallAiInvoke() {
        return smallAiInvoke;
    }

    public static Nameable getSmallAiReady() {
        return smallAiReady;
    }

    public static Nameable getSmallClear() {
        return smallClear;
    }

    public static CellLayout getSmallClonePending() {
        return smallClonePending;
    }

    /**
     * The no-provider getters return CellLayout in the small size, while the selection getters
     * return Nameable.
     */
    public static CellLayout getSmallNoHostingProvider() {
        return smallNoHostingProvider;
    }

    public static Nameable getSmallProviderSelection() {
        return smallProviderSelection;
    }

    public static Nameable getLargeProviderSelection() {
        return largeProviderSelection;
    }

    /**
     * Refresh icons of every provider come back as plain Images in both sizes.
     */
    public static Image getSmallGithubRefresh() {
        return smallGithubRefresh;
    }

    public static Image getLargeGithubRefresh() {
        return largeGithubRefresh;
    }

    /**
     * Small failure and warning icons are CellLayout, while their large counterparts are plain
     * Images.
     */
    public static CellLayout getSmallGithubFailure() {
        return smallGithubFailure;
    }

    public static Image getLargeGithubFailure() {
        return largeGithubFailure;
    }

    public static CellLayout getSmallGithubWarning() {
        return smallGithubWarning;
    }

    public static Image getLargeGithubWarning() {
        return largeGithubWarning;
    }

    /**
     * Only the first provider group has an info icon.
     */
    public static CellLayout getSmallGithubInfo() {
        return smallGithubInfo;
    }

    public static Image getSmallGitlabRefresh() {
        return smallGitlabRefresh;
    }

    public static Image getLargeGitlabRefresh() {
        return largeGitlabRefresh;
    }

    public static CellLayout getSmallGitlabFailure() {
        return smallGitlabFailure;
    }

    public static Image getLargeGitlabFailure() {
        return largeGitlabFailure;
    }

    public static CellLayout getSmallGitlabWarning() {
        return smallGitlabWarning;
    }

    public static Image getLargeGitlabWarning() {
        return largeGitlabWarning;
    }

    public static CellLayout getSmallBitbucketFailure() {
        return smallBitbucketFailure;
    }

    public static Image getSmallBitbucketRefresh() {
        return smallBitbucketRefresh;
    }

    public static Image getLargeBitbucketRefresh() {
        return largeBitbucketRefresh;
    }

    public static Image getLargeBitbucketFailure() {
        return largeBitbucketFailure;
    }

    public static CellLayout getSmallBitbucketWarning() {
        return smallBitbucketWarning;
    }

    public static Image getLargeBitbucketWarning() {
        return largeBitbucketWarning;
    }

    public static Image getSmallAzureRefresh() {
        return smallAzureRefresh;
    }

    public static Image getLargeAzureRefresh() {
        return largeAzureRefresh;
    }

    public static Image getLargeAzureFailure() {
        return largeAzureFailure;
    }

    public static CellLayout getSmallAzureFailure() {
        return smallAzureFailure;
    }

    public static CellLayout getSmallAzureWarning() {
        return smallAzureWarning;
    }

    public static Image getLargeAzureWarning() {
        return largeAzureWarning;
    }

    /**
     * The directory and view-filter getters all return the Nameable wrappers from loadAction.
     */
    public static Nameable getSmallShowDirectories() {
        return smallShowDirectories;
    }

    public static Nameable getSmallViewFromSubmodules() {
        return smallViewFromSubmodules;
    }

    public static Nameable getSmallViewIgnored() {
        return smallViewIgnored;
    }

    public static Nameable getSmallViewRenameSources() {
        return smallViewRenameSources;
    }

    public static Nameable getSmallViewRecursive() {
        return smallViewRecursive;
    }

    public static Nameable getSmallViewSkipped() {
        return smallViewSkipped;
    }

    public static Nameable getSmallViewStaged() {
        return smallViewStaged;
    }

    public static Nameable getSmallViewUnchanged() {
        return smallViewUnchanged;
    }

    public static Nameable getSmallViewUnchangedAssumed() {
        return smallViewUnchangedAssumed;
    }

    public static Nameable getSmallViewUnversioned() {
        return smallViewUnversioned;
    }

    public static Nameable getSmallFilesWtindex() {
        return smallFilesWtindex;
    }

    public static Nameable getSmallFilter() {
        return smallFilter;
    }

    public static Nameable getSmallRevealCommit() {
        return smallRevealCommit;
    }

    public static Nameable getSmallRevealWorkingtree() {
        return smallRevealWorkingtree;
    }

    /**
     * Loads the splash image on first call and then keeps returning the cached one. It works
     * before init, because it never reads a field that init sets. If the load yields null, the
     * next call tries again.
     */
    public static Image getSplash() {
        if (splash == null) {
            splash = loadImage("splash");
        }
        return splash;
    }

    public static Nameable getTag() {
        return tag;
    }

    public static Nameable getStage() {
        return stage;
    }

    public static Nameable getStashApply() {
        return stashApply;
    }

    public static Nameable getStashDrop() {
        return stashDrop;
    }

    public static Nameable getStashSave() {
        return stashSave;
    }

    public static Nameable getSwitchWindowLog() {
        return switchWindowLog;
    }

    public static Nameable getSwitchWindowStd() {
        return switchWindowStd;
    }

    public static Nameable getSwitchWindowWt() {
        return switchWindowWt;
    }

    public static Nameable getSwitchWindowLogLarge() {
        return switchWindowLogLarge;
    }

    public static Nameable getSwitchWindowStdLarge() {
        return switchWindowStdLarge;
    }

    public static Nameable getSwitchWindowWtLarge() {
        return switchWindowWtLarge;
    }

    /**
     * Last of the simple getters; like the others, it returns null before init.
     */
    public static Nameable getUnstage() {
        return unstage;
    }

    /**
     * Builds the per-size name, for example 32 on macOS gives icon-mac-32 and elsewhere icon-32.
     * Unlike every other load in this class, it passes false as the isPublic flag.
     */
    private static Image iconImage(int size) {
        StringBuilder sb = new StringBuilder();
        sb.append("icon-");
        if (OsUtil.isMac())
            sb.append("mac-");
        sb.append(size);
        return loadResource(sb.toString(), false);
    }

    /**
     * Wraps the publicly loaded image in an IconImpl, which is what the CellLayout fields hold.
     */
    private static CellLayout statusIcon(String name) {
        return new IconImpl(loadImage(name));
    }

    /**
     * Loads the image with isPublic true and wraps it in a QuadrantIconSource for the Nameable
     * fields.
     */
    private static Nameable loadAction(String name) {
        Image img = loadResource(name, true);
        return new QuadrantIconSource(img);
    }

    /**
     * Shorthand for loadResource with isPublic true, used for images kept unwrapped.
     */
    private static Image loadImage(String name) {
        return loadResource(name, true);
    }

    /**
     * Every image in this class comes through here. The name is prefixed with the folder path and
     * passed to the UiThread singleton's loadImage. For example, stash-save becomes
     * /images/norterex/stash-save, with no file extension added at this point.
     */
    private static Image loadResource(String name, boolean isPublic) {
        return UiThread.getInstance().loadImage("/images/norterex/" + name, isPublic);
    }
}
