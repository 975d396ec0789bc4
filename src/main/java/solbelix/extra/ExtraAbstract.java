package solbelix.extra;

import java.util.logging.Logger;

/**
 * ExtraAbstract serves as abstract parent class for all extra
 * classes. It is served as super class to
 * ExtraPair and ExtraQuintel.
 * It also provides logger for the package.
 *
 */
public abstract class ExtraAbstract {

	static Logger log = Logger.getLogger("solbelix.extra");	
}
