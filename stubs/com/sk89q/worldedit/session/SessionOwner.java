// Stand-in for WorldEdit 7's SessionOwner.
package com.sk89q.worldedit.session;

public interface SessionOwner {
}
