package com.heytap.service.accountsdk;

// Stand-in for the account SDK's statistics hook interface; AccountConfig only carries one.
public interface IStatistics {
}
