/*
 * A node of a commit graph that owns an ordered list of Blocks plus links to other nodes: one
 * parent with a flag, a list of further parents, a successor and optional labels. createBlock
 * builds a Block in this node's scope, links it and appends it. addBlock appends an existing block
 * as is. encodeEach encodes every block in index order under one charset. Links are wired after
 * construction through package-private setters, and the lists are handed out only as unmodifiable
 * views.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitNode {
	@NotNull
	public static List encodeEach(@NotNull CommitNode header, @NotNull Charset charset) {
		List ret = new ArrayList();
		for(int i = 0, n = header.blockCount(); i < n; i++) {
			Block block = header.getBlock(i);
			ret.add(block.encode(charset));
		}

		return Collections.unmodifiableList(ret);
	}

	private final BlameOrigin commit;
	private final GraphScope context;
	private final boolean boundary;
	private final int depth;
	private final boolean merge;
	private final List blocks;
	private final List parents;
	@Nullable
	private CommitNode parent;
	/**
	 * Set from setParent's boundary argument; when true, getParent(false) hides the parent.
	 */
	private boolean parentFlag;
	private CommitNode successor;
	@Nullable
	private List labels;

	CommitNode(@NotNull BlameOrigin commit, GraphScope context, boolean boundary, int depth, boolean merge) {
		super();

		this.parents = new ArrayList();
		this.commit = commit;
		this.context = context;
		this.boundary = boundary;
		this.depth = depth;
		this.merge = merge;
		this.blocks = new ArrayList();
	}

	public String toString() {
		return this.commit.getPath().toString();
	}

	public Block createBlock(byte[] data, @NotNull BlockType type, @Nullable BlameOrigin resource, @Nullable Charset defaultCharset) {
		// Passes both the caller's default charset, which may be null, and the scope's own default
		// charset to the Block.
		Block block = new Block(data, type, this.context, defaultCharset, this.context.getDefaultCharset());
		block.setSource(resource, this);
		block.link(block, this, null, null, null, false);
		this.blocks.add(block);
		return block;
	}

	/**
	 * Unlike createBlock, sets no source and no link on the block; it is only appended.
	 */
	public void addBlock(Block block) {
		this.blocks.add(block);
	}

	public int blockCount() {
		return this.blocks.size();
	}

	public Block getBlock(int index) {
		return (Block)this.blocks.get(index);
	}

	@NotNull
	public BlameOrigin getTree() {
		return this.commit;
	}

	public ObjectPath getHeader() {
		return this.commit.getPath();
	}

	public int indexOfBlock(Block block) {
		return this.blocks.indexOf(block);
	}

	public boolean isBoundary() {
		return this.boundary;
	}

	/**
	 * Closes each block in list order; the blocks stay in the list afterwards.
	 */
	public void closeBlocks() {
		Iterator it = this.blocks.iterator();

		while(it.hasNext()) {
			Block block = (Block)it.next();
			block.close();
		}

	}

	@Nullable
	public CommitNode getParent(boolean ignoreGrafts) {
		// With parent P and the flag true, getParent(false) returns null and getParent(true)
		// returns P; with the flag false, both return P.
		return !ignoreGrafts && this.parentFlag ? null : this.parent;
	}

	public int getDepth() {
		return this.depth;
	}

	public boolean isMerge() {
		return this.merge;
	}

	@Nullable
	public List getLabels() {
		return this.labels;
	}

	/**
	 * Stores a read-only view over the caller's list, not a copy, so later changes to that list
	 * show through getLabels.
	 */
	void setLabels(@NotNull List labels) {
		this.labels = Collections.unmodifiableList(labels);
	}

	List getBlocks() {
		return Collections.unmodifiableList(this.blocks);
	}

	void setParent(@Nullable CommitNode header, boolean boundary) {
		// Asserts that no non-null parent was set before; a null parent does not block a later
		// call.
		Assertions.check(this.parent == null);

		this.parent = header;
		this.parentFlag = boundary;
	}

	List getParents() {
		return Collections.unmodifiableList(this.parents);
	}

	void addParent(CommitNode parent) {
		Assertions.check(this.parents.add(parent));
	}

	CommitNode getSuccessor() {
		return this.successor;
	}

	void setSuccessor(CommitNode header) {
		this.successor = header;
	}
}
