// Stand-in for the Facebook SDK's Graph answer (a sign-in service that is not served here).
package com.facebook;

public class GraphResponse {
}
