package norterex;

import java.io.IOException;

interface ContentSource extends StreamMapper {
  long length() throws IOException, GitException;
}
