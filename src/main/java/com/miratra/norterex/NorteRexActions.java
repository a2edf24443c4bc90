/*
 * Holds the string ids of the Log's context menu actions. Each id is "log." followed by the
 * constant's name; for example, fetchKeepExisting is "log.fetchKeepExisting". The constants use
 * lower camel case, unlike the upper-case keys elsewhere, and are sorted alphabetically. Because
 * they are plain strings, nothing checks them for duplicates: a new id must follow the same
 * pattern and stay distinct.
 */
package com.miratra.norterex;

/**
 * The ids of the Log's context menu actions.
 */
public final class NorteRexActions {
	public static final String addNote = "log.addNote";
	public static final String amendSelectedCommitMessage = "log.amendSelectedCommitMessage";
	public static final String attrChoose = "log.attrChoose";
	public static final String bundle = "log.bundle";
	/**
	 * The ids ending in AtPoint, and the ones containing Point, keep that word in both the
	 * constant and the string, so the two stay identical.
	 */
	public static final String checkoutAtPoint = "log.checkoutAtPoint";
	public static final String checkoutDetachedAtPoint = "log.checkoutDetachedAtPoint";
	public static final String cherryPickAtPoint = "log.cherryPickAtPoint";
	public static final String convertToBranchAtPoint = "log.convertToBranchAtPoint";
	public static final String copyPointCommitIds = "log.copyPointCommitIds";
	public static final String createTagOnHead = "log.createTagOnHead";
	public static final String cutoffPointCommits = "log.cutoffPointCommits";
	public static final String drawSpaceTime = "log.drawSpaceTime";
	public static final String duplicateCommitInHeadHistory = "log.duplicateCommitInHeadHistory";
	/**
	 * The fetch, fetchAllForPoint and fetchKeepExisting ids sort together because they share the
	 * prefix.
	 */
	public static final String fetch = "log.fetch";
	public static final String fetchAllForPoint = "log.fetchAllForPoint";
	public static final String fetchKeepExisting = "log.fetchKeepExisting";
	public static final String filesView = "log.filesView";
	public static final String findInLog = "log.findInLog";
	public static final String formatPatch = "log.formatPatch";
	public static final String load = "log.load";
	public static final String pointFinishFeature = "log.pointFinishFeature";
	public static final String printStatus = "log.printStatus";
	public static final String rebase = "log.rebase";
	public static final String refresh = "log.refresh";
	public static final String saveLocalPaths = "log.saveLocalPaths";
	public static final String search = "log.search";
	/**
	 * spawnDialog and spawnDialogAtGlobalPoint are separate ids. The longer one sorts after the
	 * shorter one.
	 */
	public static final String spawnDialog = "log.spawnDialog";
	public static final String spawnDialogAtGlobalPoint = "log.spawnDialogAtGlobalPoint";
	public static final String stageWtScopeRef = "log.stageWtScopeRef";
	public static final String tagList = "log.tagList";
	public static final String transplantPointCommit = "log.transplantPointCommit";
	public static final String unstageStagedScopeRef = "log.unstageStagedScopeRef";

	/**
	 * The private constructor is the only one, so the class only holds constants.
	 */
	private NorteRexActions() {
	}
}
