/*
 * Declares the configurable limit, in bytes, on commit diff size for overlap tooltips, with its
 * key, default and maximum given in the annotation.
 */
package norterex;

import norterex.PropertyBase;
import com.miratra.q.core.prop.QPropDescI;

class OverlapDiffSizeProp extends @QPropDescI(key = "log.graph.overlap.maxDiffSize", def = 128000000, max = 1024000000, desc = "The maximum size of commit diffs for overlap tooltips in bytes") PropertyBase {
}
