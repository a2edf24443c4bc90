/*
 * Path filter for a file node that accepts exactly the paths the given IgnoreRules do not report
 * as ignored.
 */
package norterex;

import java.nio.file.Path;

class IgnoreFilter extends PathFilter {

    IgnoreFilter(FileNode node, boolean exists, IgnoreRules filter) {
        super(node, exists);
        this.filter = filter;
    }

    @Override
    protected boolean accepts(Path path) {
        return !this.filter.isIgnored(path);
    }

    final IgnoreRules filter;
}
