/*
 * Builds the warning text for a repository whose Git setup converts line endings. The two flags
 * set at construction decide which causes the sentence names, and describe appends them after the
 * repository part written by the base class.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Git converts line endings in the repository, so files may show as changed although their content is the same.
 */
final class LineEndingProblemCallback extends ProblemCallback {
  private final boolean attributesStrict;
  private final boolean settingStrict;

  LineEndingProblemCallback(@NotNull RepositoryWarningReporter reporter, @NotNull Path root, @NotNull FilePath filePath, boolean attributesStrict,
                            boolean settingStrict) {
    super(reporter, root, filePath);
    this.attributesStrict = attributesStrict;
    this.settingStrict = settingStrict;
  }

  @Override
  void describe(@NotNull TextBuilder text, @NotNull NoticeActions actions) {
    describeRepository(text, false);
    text.append("converts line endings");
    if (attributesStrict) {
      text.append(" because of the 'text' or 'eol' settings in .gitattributes");
    }
    if (settingStrict) {
      // With both flags set the text reads "... in .gitattributes and because of the core.autocrlf
      // ..."; with only settingStrict, the leading " and" is left out.
      text.append(attributesStrict ? " and" : "").append(" because of the core.autocrlf or core.eol setting");
    }
    text.append(". Files may show as modified although only their line endings differ.");
  }
}
