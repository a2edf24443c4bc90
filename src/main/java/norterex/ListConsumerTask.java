/*
 * Background task that reads the items of a commit-message issue page when it runs and passes that
 * list to a consumer.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

class ListConsumerTask extends BackgroundTask {
   final CommitMessageFromIssuePage source;
   final Consumer listConsumer;

   ListConsumerTask(CommitMessageChooser chooser, CommitMessageFromIssuePage source, Consumer listConsumer) {
      super();
      this.source = source;
      this.listConsumer = listConsumer;
   }

   @Override
   protected void execute() {
      // The items are read at execute time, not in the constructor, so they reflect the page's
      // selection when the task runs.
      List items = this.source.getItems();
      this.listConsumer.accept(items);
   }

   @Override
   public void handleOption(int option) {
      super.handleOption(option);
   }
}
