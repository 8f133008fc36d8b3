// Stand-in for the Baidu trace SDK's DrivingBehaviorResponse: the stand-in runs no driving analysis.
package com.baidu.trace.api.analysis;

public class DrivingBehaviorResponse {
}
