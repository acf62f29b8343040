package app.spring;

import app.physics.Particle;

/**
 * Node of a doubly linked list that links a particle with a spring body.
 */
public class ListNode {

    public Particle shape;
    public SpringBody body;
    public ListNode prev;
    public ListNode next;

    /**
     * All four links start null until the node is put into a list.
     */
    public ListNode() {
        this.shape = null;
        this.body = null;
        this.prev = null;
        this.next = null;
    }
}
