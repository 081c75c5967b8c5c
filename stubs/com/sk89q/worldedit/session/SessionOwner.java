// Stand-in for WorldEdit 7's SessionOwner: who a session belongs to.
package com.sk89q.worldedit.session;

public interface SessionOwner {
}
