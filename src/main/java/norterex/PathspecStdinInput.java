package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

class PathspecStdinInput extends OutputProcessIO {
	final ByteArrayInputStream input;

	PathspecStdinInput(PathspecCommand pathspecCommand, OutputMode outputMode, ByteArrayInputStream input) {
		this.input = input;
		super(outputMode);
	}

	@Override
	public InputStream getInput() {
		return this.input;
	}
}
