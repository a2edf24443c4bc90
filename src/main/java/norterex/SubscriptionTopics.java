/*
 * Publishes the polls update channel as a constant that aliases PollChannel.POLLS.
 */
package norterex;

public final class SubscriptionTopics {
    public static final UpdateChannel POLLS = PollChannel.POLLS;

    private SubscriptionTopics() {
    }
}
