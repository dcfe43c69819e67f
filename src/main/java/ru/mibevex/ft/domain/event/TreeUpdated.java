package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.TreeState;

/**
 * Carries the tree to show; the reference is stored as given.
 */
public final class TreeUpdated implements DomainEvent {
    private final TreeState tree;
    public TreeUpdated(TreeState tree){this.tree = tree;}
    public TreeState tree(){return tree;}
}
