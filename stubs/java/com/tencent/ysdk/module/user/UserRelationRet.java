// Stand-in for Tencent YSDK's friend/relation query result (only passed through, never read here).
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
