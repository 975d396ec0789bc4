package solbelix.update;

import java.util.logging.Logger;

public abstract class UpdateAbstract {
	/**
    * The logger, for debugging
    */
    static Logger log = Logger.getLogger("solbelix.update");
}
