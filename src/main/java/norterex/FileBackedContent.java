/*
 * Serves the content of a blob, found by object id in the owner's repository.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class FileBackedContent implements ContentSource {
  final ObjectId source;
  final RepositoryObjectSource owner;

  FileBackedContent(RepositoryObjectSource owner, ObjectId source) {
    this.owner = owner;
    this.source = source;
  }

  @Override
  public long length() throws IOException {
    // Length costs a full read, because the blob is streamed once and its bytes counted. A
    // GitException is rethrown as IOException, the only checked exception this override declares.
    try {
      return (Long)Repository2.readRequiredBlob(this.owner.repository, this.source, StreamMapper.fromOperation((IoStreamOperation) (stream) -> {
        return Streams.countBytes(stream);
      }));
    } catch (GitException e) {
      throw new IOException(e);
    }
  }

  @Override
  public Object apply(@NotNull ConsumeFunction consumer) throws GitException {
    // Each call reads the blob again; nothing is cached between length and apply.
    return Repository2.readRequiredBlob(this.owner.repository, this.source, consumer);
  }
}
