// Stand-in for Minecraft `net.minecraft.server.level.TicketType`: a named kind of chunk-loading ticket.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;

    private TicketType(String name, Comparator<T> comparator) {
        this.name = name;
        this.comparator = comparator;
    }

    /** create: a ticket type whose tickets are told apart by the comparator on their values. */
    public static <T> TicketType<T> m_9462_(String name, Comparator<T> comparator) {
        return new TicketType<>(name, comparator);
    }

    /** Stand-in accessor: compares two ticket values of this type. */
    public Comparator<T> comparator() {
        return comparator;
    }

    @Override
    public String toString() {
        return name;
    }
}
