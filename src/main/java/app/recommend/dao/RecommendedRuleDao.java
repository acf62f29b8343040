/*
 * A contract only: callers clear or bulk-insert rules, update one rule, and look rules up by a
 * list of packages or by a single package name.
 */
package app.recommend.dao;

import com.oplus.smartsidebar.permanent.repository.database.recommendedrule.RecommendedRuleInfo;

import java.util.List;

/**
 * Data access for recommended_rule_info (the recommended apps fetched from the service);
 * RecommendedRuleDaoImpl runs the statements.
 */
public interface RecommendedRuleDao {
    void deleteAll();

    void insertAll(List<RecommendedRuleInfo> info);

    int updateRule(RecommendedRuleInfo info);

    List<RecommendedRuleInfo> queryByPackages(List<String> appPackages);

    RecommendedRuleInfo findByPackage(String packageName);
}
