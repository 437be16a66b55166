// Stand-in for the platform: an upgrade step the upgrade framework calls after an app's SQL script
// of a version has run.
package kd.bos.service.upgrade;

public interface IUpgradeService {

    UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
